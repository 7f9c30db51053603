package com.elvelin.mediation.config.adunit

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import unnamed.AdCacheRetriever
import unnamed.AdCall
import unnamed.DefaultAdCacheRetriever
import unnamed.Reporter

@JsonClass(generateAdapter = true)
data class AdUnitConfig(
    @Json(name = "i") val displayName: String = "",
    @Json(name = "t") val type: String = "",
    @Json(name = "aCR") val adCacheRetriever: AdCacheRetriever = DefaultAdCacheRetriever,
    @Json(name = "lCTS") val loadCallTimeoutSeconds: Int? = null,
    @Json(name = "aC") val adCall: AdCall? = null,
) {
    /**
     * Runs for every constructor, including the reflective defaults path in the adapter, so a
     * missing "aC" key is caught either way.
     */
    init {
        if (adCall == null) {
            // Does not return: an ad unit without an ad call is rejected.
            Reporter.report("ad unit '$displayName' has no ad call (aC)")
        }
    }
}
