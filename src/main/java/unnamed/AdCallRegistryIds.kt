package unnamed

import com.elvelin.mediation.config.adcall.AdCallConfig

/** The registry ids (aAI) of every adapter in this ad call's whole tree, HB loader and renderers included. */
fun AdCallConfig.adapterRegistryIds(): List<String> =
    when (this) {
        is AdCallConfig.AdAdapterCallConfig -> listOf(adapter.adAdapterId)
        is AdCallConfig.AnsAdCallConfig -> slots.flatMap { it.adapterRegistryIds() }
        is AdCallConfig.Auction2ParallelAdCallConfig -> auction.adapterRegistryIds() + challenger.adapterRegistryIds()
        is AdCallConfig.Auction2AdCallConfig -> auction.adapterRegistryIds() + challenger.adapterRegistryIds()
        is AdCallConfig.YieldOptimizerAdCallConfig -> children.flatMap { it.adapterRegistryIds() }
        is AdCallConfig.HbAdCallConfig -> listOf(loader.adAdapterId) + renderers.map { it.adAdapterId }
    }

/** An auction and its challenger must share no registry id. */
fun a2pbDistinctRegistryIds(tag: String, auction: AdCallConfig, challenger: AdCallConfig) {
    val shared = auction.adapterRegistryIds().toSet() intersect challenger.adapterRegistryIds().toSet()
    if (shared.isNotEmpty()) throw h23("$tag: auction and challenger share registry ids: $shared")
}
