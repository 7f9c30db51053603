/*
 * Optional telemetry settings read from short JSON keys. eventDataFieldEnabled defaults to false
 * yet is nullable, so an absent eDFE and eDFE: null differ.
 */
package com.elvelin.mediation.config.telemetry

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TelemetryConfig(
    @Json(name = "e") val endpoint: String? = null,
    @Json(name = "eDFE") val eventDataFieldEnabled: Boolean? = false,
    @Json(name = "tEIs") val telemetryEventIds: List<String> = emptyList(),
    @Json(name = "pK") val publicKey: String? = null,
    @Json(name = "pKI") val publicKeyId: String? = null,
)
