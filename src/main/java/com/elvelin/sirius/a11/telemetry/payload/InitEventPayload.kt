/*
 * Init telemetry event that reuses the failure event's short keys eI through pPI and adds variant,
 * privacy settings and device details such as make, model, OS, screen size, language and
 * advertising id.
 */
package com.elvelin.sirius.a11.telemetry.payload

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class InitEventPayload(
    @Json(name = "eI") val eventId: String = "api-sdk-init",
    @Json(name = "sN") val sequenceNumber: Long,
    @Json(name = "aK") val appKey: String,
    @Json(name = "sV") val sdkVersion: String,
    @Json(name = "aId") val appId: String,
    @Json(name = "aV") val appVersion: String,
    @Json(name = "uI") val userId: String,
    @Json(name = "v") val variant: String? = null,
    @Json(name = "cCF") val countryCode: String? = null,
    @Json(name = "pPI") val publisherProvidedId: String? = null,
    @Json(name = "sSPS") val privacySettings: String? = null,
    @Json(name = "dMa") val deviceMake: String? = null,
    @Json(name = "dM") val deviceModel: String? = null,
    @Json(name = "dO") val deviceOs: String? = "android",
    @Json(name = "dOV") val deviceOsVersion: String? = null,
    @Json(name = "dW") val deviceWidth: Int? = null,
    @Json(name = "dH") val deviceHeight: Int? = null,
    @Json(name = "dL") val deviceLanguage: String? = null,
    @Json(name = "dIFA") val advertisingId: String? = null,
)
