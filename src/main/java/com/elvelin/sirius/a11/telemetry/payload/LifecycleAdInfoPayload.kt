/*
 * Holds optional ad details, each defaulting to null and written by Moshi under its short @Json
 * key.
 */
package com.elvelin.sirius.a11.telemetry.payload

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) internal data class LifecycleAdInfoPayload(
    @Json(name = "vM") val valuationMethod: String? = null,
    @Json(name = "v") val value: Double? = null,
    @Json(name = "c") val currency: String? = null,
    @Json(name = "aNN") val adNetworkName: String? = null
)
