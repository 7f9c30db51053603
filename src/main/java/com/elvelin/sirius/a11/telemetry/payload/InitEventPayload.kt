package com.elvelin.sirius.a11.telemetry.payload

import com.squareup.moshi.JsonClass

/**
 * Only sequenceNumber and the five app and user strings are required. deviceOs defaults to
 * "android", and the other optional fields default to null.
 */
@JsonClass(generateAdapter = true)
data class InitEventPayload(
    val eventId: String = "api-sdk-init",
    val sequenceNumber: Long,
    val appKey: String,
    val sdkVersion: String,
    val appId: String,
    val appVersion: String,
    val userId: String,
    val variant: String? = null,
    val countryCode: String? = null,
    val publisherProvidedId: String? = null,
    val privacySettings: String? = null,
    val deviceMake: String? = null,
    val deviceModel: String? = null,
    val deviceOs: String? = "android",
    val deviceOsVersion: String? = null,
    val deviceWidth: Int? = null,
    val deviceHeight: Int? = null,
    val deviceLanguage: String? = null,
    val advertisingId: String? = null,
)
