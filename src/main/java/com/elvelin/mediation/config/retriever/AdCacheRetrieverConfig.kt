package com.elvelin.mediation.config.retriever

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

sealed interface AdCacheRetrieverConfig {
    /**
     * A missing "p" gives an empty list rather than a parse failure.
     */
    @JsonClass(generateAdapter = true)
    data class QualityFirst(
        @Json(name = "p") val priorityNetworks: List<String> = emptyList(),
    ) : AdCacheRetrieverConfig
}

/** The retriever of an ad unit whose config names none (aCR absent): it has no settings. */
object DefaultAdCacheRetriever : AdCacheRetrieverConfig
