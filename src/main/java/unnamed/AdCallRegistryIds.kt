package unnamed

import com.elvelin.mediation.config.adcall.AdCallConfig
import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import com.squareup.moshi.JsonDataException

/** The registry ids (aAI) of every adapter in this ad call's whole tree, HB loader and renderers included. */
fun AdCallConfig.adapterRegistryIds(): List<String> = adapterConfigs().map { it.adAdapterId }

/** Every adapter config in an ad call's tree. */
fun AdCallConfig.adapterConfigs(): List<AdAdapterConfig> =
    when (this) {
        is AdCallConfig.AdAdapterCallConfig -> listOf(adapter)
        is AdCallConfig.AnsAdCallConfig -> slots.flatMap { it.adapterConfigs() }
        is AdCallConfig.Auction2ParallelAdCallConfig -> auction.adapterConfigs() + challenger.adapterConfigs()
        is AdCallConfig.Auction2AdCallConfig -> auction.adapterConfigs() + challenger.adapterConfigs()
        is AdCallConfig.YieldOptimizerAdCallConfig -> children.flatMap { it.adapterConfigs() }
        is AdCallConfig.HbAdCallConfig -> listOf(loader) + renderers
    }

/** An auction and its challenger must share no registry id. */
fun a2pbDistinctRegistryIds(tag: String, auction: AdCallConfig, challenger: AdCallConfig) {
    val shared = auction.adapterRegistryIds().toSet() intersect challenger.adapterRegistryIds().toSet()
    if (shared.isNotEmpty()) throw JsonDataException("$tag: auction and challenger share registry ids: $shared")
}
