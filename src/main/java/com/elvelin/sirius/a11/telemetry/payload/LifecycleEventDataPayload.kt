/*
 * Holds optional lifecycle event details such as prices, auction, errors and filtering. Every
 * property is nullable and defaults to null, so JSON may omit any key. Moshi maps each property to
 * its short @Json key.
 */
package com.elvelin.sirius.a11.telemetry.payload

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) internal data class LifecycleEventDataPayload(
    @Json(name = "cI") val cacherId: String? = null,
    @Json(name = "fP") val floorPrice: Double? = null,
    @Json(name = "aI") val auctionId: String? = null,
    @Json(name = "w") val winningBidder: String? = null,
    @Json(name = "eM") val errorMessage: String? = null,
    @Json(name="dS") val displayStrategy: String? = null,
    @Json(name="fR") val filterReason: String? = null,
    @Json(name="aII") val adapterInstanceId: Long? = null,
    @Json(name="ctx") val context: String? = null,
    @Json(name="eFP") val externalFloorPrice: Double? = null,
    @Json(name="eP") val externalPrice: Double? = null,
    @Json(name="pR") val purgeReason: String? = null
)
