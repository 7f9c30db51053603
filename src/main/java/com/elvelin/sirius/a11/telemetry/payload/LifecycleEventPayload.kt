/*
 * Holds one lifecycle telemetry event: required event and app fields, optional fields that default
 * to null, and nested ad info and data objects. @JsonClass lets Moshi find
 * LifecycleEventPayloadJsonAdapter by name.
 */
package com.elvelin.sirius.a11.telemetry.payload

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class LifecycleEventPayload(

  val eventId: String,
  val sequenceNumber: Long,
  val durationMillis: Long? = null,
  val adUnit: String? = null,
  val sdkAdapter: String? = null,
  val adAdapterId: String? = null,
  val failReason: String? = null,

  val adInfo: LifecycleAdInfoPayload? = null,
  val data: LifecycleEventDataPayload? = null,

  val appKey: String,
  val sdkVersion: String,
  val appId: String,
  val appVersion: String,
  val userId: String,
  val variant: String? = null,
  val countryCode: String? = null,
  val publisherProvidedId: String? = null

)
