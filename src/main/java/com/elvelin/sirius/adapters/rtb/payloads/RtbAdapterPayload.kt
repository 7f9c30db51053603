/*
 * Carries optional RTB adapter settings, each property mapped by Moshi to a short JSON key. toMap
 * turns the payload back into a map under those same keys and leaves out every property that is
 * null.
 */
package com.elvelin.sirius.adapters.rtb.payloads

import androidx.annotation.Keep

import com.elvelin.sirius.adapters.rtb.communication.RtbRequestImpressionTypes
import com.elvelin.sirius.adapters.rtb.communication.dto.RtbRequest

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
@Keep
data class RtbAdapterPayload(
    @Json(name = "t")
    val isTestMode: Boolean? = null,
    @Json(name = "rSU")
    val serverUrl: String? = null,
    @Json(name = "vPs")
    val hbValidPeriodSeconds: Int? = null,
    @Json(name = "bCs")
    var bidders: Map<String, RtbBidderPayload>? = null,
    @Json(name = "pT")
    var priceTarget: String? = null,
    @Json(name = "bR")
    val openRtbRequest: RtbRequest? = null,
    @Json(name = "omE")
    val isOmEnabled: Boolean? = null,
    @Json(name = "iTs")
    val requestImpressionTypes: List<RtbRequestImpressionTypes>? = null,
    @Json(name = "rV")
    val rendererVersion: String? = null,
    @Json(name = "fPDE")
    val firstPartyDataEnabled: Boolean? = null
) {
    fun toMap(): Map<String, Any> {
        return listOf(
            "vPs" to hbValidPeriodSeconds,
            "rSU" to serverUrl,
            "bCs" to bidders,
            "bR" to openRtbRequest,
            "omE" to isOmEnabled,
            "iTs" to requestImpressionTypes,
            "pT" to priceTarget,
            "t" to isTestMode,
            "rV" to rendererVersion,
            "fPDE" to firstPartyDataEnabled
        ).mapNotNull { pair ->
            pair.second?.let { pair.first to it }
        }.toMap()
    }

    companion object
}
