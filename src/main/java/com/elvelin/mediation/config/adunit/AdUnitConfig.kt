/*
 * Describes one ad unit read from JSON under short keys. Every field has a default, so even an
 * empty object builds one, and both constructor paths in AdUnitConfigJsonAdapter run the init
 * check on adCall.
 */
package com.elvelin.mediation.config.adunit

import com.elvelin.mediation.config.adcall.AdCallConfig
import com.elvelin.mediation.config.retriever.AdCacheRetrieverConfig
import com.elvelin.mediation.config.retriever.DefaultAdCacheRetriever
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import unnamed.Reporter

@JsonClass(generateAdapter = true)
data class AdUnitConfig(
    @Json(name = "i") val displayName: String = "",
    @Json(name = "t") val type: String = "",
    @Json(name = "aCR") val adCacheRetriever: AdCacheRetrieverConfig = DefaultAdCacheRetriever,
    @Json(name = "lCTS") val loadCallTimeoutSeconds: Int? = null,
    @Json(name = "aC") val adCall: AdCallConfig? = null,
) {
    init {
        if (adCall == null) {
            // Does not return: an ad unit without an ad call is rejected.
            Reporter.report("ad unit '$displayName' has no ad call (aC)")
        }
    }
}
