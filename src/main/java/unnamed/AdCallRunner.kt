/*
 * Evaluates an ad call config tree recursively into one winning fill. A leaf adapter call loads
 * through the registered network adapter under a timeout and is then priced. Every composite node
 * runs all its children concurrently, keeps the highest-priced success, destroys the other fills
 * and then applies its own floor. Failures travel as AdLoadException, and a header-bidding node
 * fails here every time.
 */
package unnamed

import android.app.Activity
import com.elvelin.mediation.config.adcall.AdCallConfig
import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import java.math.BigDecimal
import kotlin.time.Duration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeout

/** A fill and the price it is valued at. */
class Candidate(val adapter: AdAdapterConfig, val price: BigDecimal, val ad: NetworkAd)

/** Runs an ad call's tree: each node loads, the best-priced fill wins, and a fill below a node's floor loses. */
class AdCallRunner(
    private val registry: AdapterRegistry,
    private val activity: Activity,
    private val format: AdFormat,
    private val bannerSize: BannerSize?,
    private val customParameters: Map<String, Map<String, Any?>>?,
    private val timeout: Duration,
) {
    suspend fun run(call: AdCallConfig): Candidate =
        when (call) {
            is AdCallConfig.AdAdapterCallConfig -> aboveFloor(load(call.adapter), call.floorPrice)
            is AdCallConfig.AnsAdCallConfig -> best(call.slots, call.floorPrice)
            is AdCallConfig.Auction2ParallelAdCallConfig -> best(listOf(call.auction, call.challenger), call.floorPrice)
            is AdCallConfig.Auction2AdCallConfig -> best(listOf(call.auction, call.challenger), call.floorPrice)
            is AdCallConfig.YieldOptimizerAdCallConfig -> best(call.children, call.floorPrice)
            is AdCallConfig.HbAdCallConfig ->
                throw AdLoadException(ErrorCode.ADAPTER_NOT_FOUND, "no header-bidding loader in this SDK (${call.loader.adAdapterId})")
        }

    private suspend fun best(calls: List<AdCallConfig>, floor: BigDecimal?): Candidate {
        // Each child is wrapped in runCatching, so one child's exception becomes a result and does
        // not cancel its siblings inside the coroutineScope.
        val results = coroutineScope { calls.map { async { runCatching { run(it) } } }.awaitAll() }
        val fills = results.mapNotNull { it.getOrNull() }.sortedByDescending { it.price }
        // Only the winner is returned, so the losing fills are destroyed here.
        fills.drop(1).forEach { it.ad.destroy() }
        // With no fill at all, the first error in child order is rethrown. A node with no children
        // fails with NO_FILL.
        val winner = fills.firstOrNull() ?: throw results.firstNotNullOfOrNull { it.exceptionOrNull() }
            ?: AdLoadException(ErrorCode.NO_FILL, "no ad call to run")
        return aboveFloor(winner, floor)
    }

    /**
     * A null floor means no floor, and a price equal to the floor passes. For example, floor 1.50
     * and price 1.20 destroys the ad and throws NO_FILL.
     */
    private fun aboveFloor(candidate: Candidate, floor: BigDecimal?): Candidate {
        if (floor != null && candidate.price < floor) {
            candidate.ad.destroy()
            throw AdLoadException(ErrorCode.NO_FILL, "${candidate.adapter.adAdapterId} at ${candidate.price} is below the floor $floor")
        }
        return candidate
    }

    private suspend fun load(config: AdAdapterConfig): Candidate {
        // An inactive adapter config fails with NO_FILL without touching the network.
        if (!config.active) throw AdLoadException(ErrorCode.NO_FILL, "${config.adAdapterId} is inactive")
        val adapter = registry.find(config.acSDKId)
            ?: throw AdLoadException(ErrorCode.ADAPTER_NOT_FOUND, "no adapter for network '${config.acSDKId}'")
        adapter.ensureInitialized(activity.applicationContext, config)
        // Custom parameters are keyed by network namespace. The first key that equals the
        // adapter's networkId, ignoring case, supplies this load's map.
        val parameters = customParameters?.entries?.firstOrNull { it.key.equals(adapter.networkId, ignoreCase = true) }?.value
        val request = AdRequest(activity, format, config, bannerSize, parameters)
        val ad =
            try {
                // The adapter config's own load timeout takes precedence over the ad unit's.
                // Running out of time is reported as TIMEOUT rather than as a cancellation.
                withTimeout(config.adapterLoadTimeout ?: timeout) { adapter.load(request) }
            } catch (e: TimeoutCancellationException) {
                throw AdLoadException(ErrorCode.TIMEOUT, "${config.adAdapterId} timed out")
            }
        return Candidate(config, config.price(), ad)
    }
}

/** What a fill from this adapter config is worth: its price point, else its expected CPM. */
fun AdAdapterConfig.price(): BigDecimal = pricePoint ?: expectedCPM?.toBigDecimal() ?: BigDecimal.ZERO
