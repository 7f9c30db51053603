package com.elvelin.mediation.config.retriever

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import unnamed.AdCacheRetriever

sealed interface AdCacheRetrieverConfig {
    /**
     * A missing "p" gives an empty list rather than a parse failure.
     */
    @JsonClass(generateAdapter = true)
    data class QualityFirst(
        @Json(name = "p") val priorityNetworks: List<String> = emptyList(),
    ) : AdCacheRetriever
}
