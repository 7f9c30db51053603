package com.elvelin.sirius.adapters.rtb.payloads

import androidx.annotation.Keep

import com.elvelin.sirius.adapters.rtb.communication.RtbRequestImpressionTypes
import com.elvelin.sirius.adapters.rtb.communication.dto.RtbRequest

import com.squareup.moshi.JsonClass as a23
import com.squareup.moshi.Json as o13

@a23(generateAdapter = true)
@Keep
data class RtbAdapterPayload(
    @o13(name = "t")
    val isTestMode: Boolean? = null,
    @o13(name = "rSU")
    val serverUrl: String? = null,
    @o13(name = "vPs")
    val hbValidPeriodSeconds: Int? = null,
    @o13(name = "bCs")
    var bidders: Map<String, RtbBidderPayload>? = null,
    @o13(name = "pT")
    var priceTarget: String? = null,
    @o13(name = "bR")
    val openRtbRequest: RtbRequest? = null,
    @o13(name = "omE")
    val isOmEnabled: Boolean? = null,
    @o13(name = "iTs")
    val requestImpressionTypes: List<RtbRequestImpressionTypes>? = null,
    @o13(name = "rV")
    val rendererVersion: String? = null,
    @o13(name = "fPDE")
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
