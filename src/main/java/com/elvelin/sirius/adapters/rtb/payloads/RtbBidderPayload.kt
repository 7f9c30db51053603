/*
 * Holds one bidder's entry from the bCs map, with short JSON keys nI, rPAAIs and iRC and every
 * property defaulting to null.
 */
package com.elvelin.sirius.adapters.rtb.payloads

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class RtbBidderPayload(
    @field:Json(name = "nI") val networkId: String? = null,
    @field:Json(name = "rPAAIs") var rendererIds: List<String>? = null,
    @field:Json(name = "iRC") val interstitialRenderingControlMap: Map<String, Any>? = null,
)
