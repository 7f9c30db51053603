package unnamed

import com.elvelin.mediation.config.adunit.AdUnitConfig
import com.elvelin.mediation.config.retriever.AdCacheRetrieverConfig
import com.elvelin.mediation.config.retriever.DefaultAdCacheRetriever
import java.math.BigDecimal
import java.util.concurrent.CopyOnWriteArrayList

/** A loaded ad that an ad unit keeps until it is shown or destroyed. */
class LoadedAd(val info: AdInfo, val ad: NetworkAd, val price: BigDecimal, val networkId: String)

/** An ad unit of the config in force, with the ads it has loaded. */
class AdUnit(@Volatile var config: AdUnitConfig) {
    private val loaded = CopyOnWriteArrayList<LoadedAd>()

    fun add(ad: LoadedAd) {
        loaded += ad
    }

    /** The ad that the unit's retriever would show now, or null. */
    fun pick(): LoadedAd? = pick(config.adCacheRetriever, loaded)

    /** Takes the retriever's pick out of the unit, to show it. */
    fun take(): LoadedAd? = pick()?.also { loaded -= it }

    /** Destroys and forgets every loaded ad. */
    fun clear() {
        loaded.forEach { it.ad.destroy() }
        loaded.clear()
    }

    companion object {
        /** The default retriever takes the best-priced ad; QualityFirst the first network of its list, then the best price. */
        fun pick(retriever: AdCacheRetrieverConfig, ads: List<LoadedAd>): LoadedAd? {
            val byPrice = ads.sortedByDescending { it.price }
            return when (retriever) {
                is AdCacheRetrieverConfig.QualityFirst ->
                    retriever.priorityNetworks.firstNotNullOfOrNull { network ->
                        byPrice.firstOrNull { it.networkId.equals(network, ignoreCase = true) }
                    } ?: byPrice.firstOrNull()
                DefaultAdCacheRetriever -> byPrice.firstOrNull()
            }
        }
    }
}
