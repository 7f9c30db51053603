/*
 * Failure telemetry event holding required app and user identifiers, an optional country,
 * publisher id and string map, and defaults for eventId and failReason.
 */
package com.elvelin.sirius.a11.telemetry.payload

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FailureEventPayload(
    val eventId: String = "int-sdk-failure",
    val sequenceNumber: Long,
    val appKey: String,
    val sdkVersion: String,
    val appId: String,
    val appVersion: String,
    val userId: String,
    val countryCode: String? = null,
    val publisherProvidedId: String? = null,
    val failReason: FailReason = FailReason.BAD_REQUEST,
    val data: Map<String, String>? = null,
)
