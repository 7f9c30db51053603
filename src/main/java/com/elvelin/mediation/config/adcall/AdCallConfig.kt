package com.elvelin.mediation.config.adcall

import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import com.elvelin.mediation.config.adcall.cacher.CacherConfig
import com.elvelin.mediation.config.adcall.cacher.PriceDiscoveryConfig
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonDataException
import java.math.BigDecimal
import unnamed.FactoryImplementation
import unnamed.a2pbDistinctRegistryIds
import unnamed.adapterRegistryIds

/**
 * The shapes of an ad call. Configs nest other configs; the recursion bottoms out at an
 * [AdAdapterCallConfig] naming an adapter.
 */
sealed interface AdCallConfig {
    /** An ad adapter call (the recursion's base case). */
    @JsonClass(generateAdapter = true)
    data class AdAdapterCallConfig(val adapter: AdAdapterConfig, val floorPrice: BigDecimal? = null) : AdCallConfig

    /** A non-empty set of slots whose registry ids must not repeat across the slots' trees. */
    @JsonClass(generateAdapter = true)
    data class AnsAdCallConfig(
        val slots: List<AdCallConfig> = emptyList(),
        val floorPrice: BigDecimal? = null,
    ) : AdCallConfig {
        init {
            // An empty slot list is rejected here, before any registry ids are gathered.
            require(slots.isNotEmpty()) { "ANS requires at least one slot (aCs)" }
            // Collect the registry ids of each slot's whole tree; any id seen more than once is rejected.
            val ids = slots.flatMap { it.adapterRegistryIds() }
            // For example, ids [a, b, a] count to {a=2, b=1} and leave {a=2}, so the error lists
            // [a].
            val shared = ids.groupingBy { it }.eachCount().filter { it.value > 1 }
            if (shared.isNotEmpty()) throw JsonDataException("ANS slots share registry ids: ${shared.keys}")
        }
    }

    /** An auction paired with a challenger, validated under the "A2PBP" tag. */
    @JsonClass(generateAdapter = true)
    data class Auction2ParallelAdCallConfig(
        val auction: AdCallConfig,
        val challenger: AdCallConfig,
        val floorPrice: BigDecimal? = null,
    ) : AdCallConfig {
        init { a2pbDistinctRegistryIds("A2PBP", auction, challenger) }
    }

    /** An auction paired with a challenger, validated under the "A2PBC" tag. */
    @JsonClass(generateAdapter = true)
    data class Auction2AdCallConfig(
        val auction: AdCallConfig,
        val challenger: AdCallConfig,
        val floorPrice: BigDecimal? = null,
    ) : AdCallConfig {
        init { a2pbDistinctRegistryIds("A2PBC", auction, challenger) }
    }

    /** Children with a cacher and a price discovery config. */
    @JsonClass(generateAdapter = true)
    data class YieldOptimizerAdCallConfig(
        val children: List<AdCallConfig> = emptyList(),
        val cacherConfig: CacherConfig = CacherConfig(),
        val priceDiscoveryConfig: PriceDiscoveryConfig = PriceDiscoveryConfig(),
        val floorPrice: BigDecimal? = null,
    ) : AdCallConfig {
        init {
            // A registry id may appear only once across all children's trees.
            val ids = children.flatMap { it.adapterRegistryIds() }
            // Unlike ANS slots, an empty children list is allowed and passes this check.
            val shared = ids.groupingBy { it }.eachCount().filter { it.value > 1 }
            if (shared.isNotEmpty()) throw JsonDataException("duplicate child registry ids (aA.aAI): ${shared.keys}")
        }
    }

    /**
     * Header bidding: a loader adapter, its renderer adapters and an optional
     * [bidTimeoutSeconds].
     */
    @JsonClass(generateAdapter = true)
    data class HbAdCallConfig(
        val loader: AdAdapterConfig,
        val renderers: List<AdAdapterConfig> = emptyList(),
        val bidTimeoutSeconds: Int? = null,
        val floorPrice: BigDecimal? = null,
    ) : AdCallConfig {
        init {
            // The loader and every renderer must parse to their factory role, whether or not they
            // are active.
            require(FactoryImplementation.parse(loader.acFactoryImplementation) == FactoryImplementation.HB_LOADER) {
                "HB lAA fI must be HB_LOADER, got \"${loader.acFactoryImplementation}\"" }
            renderers.forEach {
                require(FactoryImplementation.parse(it.acFactoryImplementation) == FactoryImplementation.HB_RENDERER) {
                    "HB rAAs fI must be HB_RENDERER, got \"${it.acFactoryImplementation}\" on ${it.adAdapterId}" }
            }
            val rendererIds = renderers.map { it.adAdapterId }
            val duplicated = rendererIds.groupingBy { it }.eachCount().filter { it.value > 1 }
            if (duplicated.isNotEmpty()) throw JsonDataException("duplicate HB renderer ids (rAAs.aAI): ${duplicated.keys}")
            // This runs after the renderer duplicate check, so a clash between renderers is
            // reported before a clash with the loader.
            require(loader.adAdapterId !in rendererIds) {
                "HB loader and a renderer share the id \"${loader.adAdapterId}\""
            }
            // Only an active loader must have a bidder that resolves to an active renderer.
            if (loader.active) {
                // Inactive renderers don't count, even if a bidder names them.
                val activeRendererIds = renderers.filter { it.active }.map { it.adAdapterId }.toSet()
                // A loader with no ext, no bidders or no rendererIds counts as unresolvable, so an
                // active loader with none of these fails below.
                val resolvable = loader.ext?.bidders?.values?.any { bidder ->
                    (bidder.rendererIds ?: emptyList()).any { it in activeRendererIds }
                } ?: false
                require(resolvable) { "HB has no bidder resolvable to an active renderer" }
            }
            // A null timeout skips the check; 0 or a negative value is rejected.
            bidTimeoutSeconds?.let { require(it > 0) { "HB bid timeout (bTS) must be > 0" } }
        }
    }
}
