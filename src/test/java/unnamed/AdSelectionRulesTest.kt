/*
 * Checks how an ad call config tree turns loads into one winning ad, and how an ad unit's cache
 * picks among loaded ads. A FakeAdapter is registered once in an AdapterRegistry built on a
 * Robolectric activity. leaf builds the tree's leaf nodes for that adapter, and run drives an
 * AdCallRunner on a tree, blocking until it returns. failure turns the thrown AdLoadException into
 * its ErrorCode. The adapter's ads list keeps every ad loaded during one test, so assertions on
 * destroyed ads count all earlier runs of that test.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import com.elvelin.mediation.config.adcall.AdCallConfig
import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import com.elvelin.mediation.config.adunit.AdUnitConfig
import com.elvelin.mediation.config.retriever.AdCacheRetrieverConfig
import com.elvelin.mediation.config.retriever.DefaultAdCacheRetriever
import java.math.BigDecimal
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdSelectionRulesTest {
    /**
     * Records destroy() so a test can tell which loaded ads the runner threw away.
     */
    private class FakeAd(override val placementId: String) : NetworkAd {
        var destroyed = false
        override val network = "fake"
        override val extraParameters: Map<String, Any?>? = null
        override val view: View? = null

        /**
         * Does nothing: these tests only load ads and never show one.
         */
        override fun show(activity: Activity, listener: AdEventListener) = Unit

        override fun destroy() {
            destroyed = true
        }
    }

    /** Fills every placement but those named "nofill" and "hang". */
    private class FakeAdapter(override val networkId: String) : AdAdapter {
        /**
         * Every ad this adapter returned, in load order; JUnit makes a new test instance per
         * method, so the list starts empty in each test.
         */
        val ads = mutableListOf<FakeAd>()

        override fun ensureInitialized(context: Context, config: AdAdapterConfig) = Unit

        /**
         * The leaf's adAdapterId decides the outcome: "nofill" throws NO_FILL, "hang" suspends,
         * and any other id fills with an ad of that placement.
         */
        override suspend fun load(request: AdRequest): NetworkAd {
            val placement = request.config.adAdapterId
            if (placement == "nofill") throw AdLoadException(ErrorCode.NO_FILL, "no fill")
            // Never returns normally, so only cancellation from a timeout ends this load; the test
            // expects TIMEOUT for it.
            if (placement == "hang") awaitCancellation()
            return FakeAd(placement).also { ads += it }
        }
    }

    /**
     * setup() takes the activity through its lifecycle so it can serve as a live context.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val fake = FakeAdapter("fake")
    /**
     * The lambda reads registry through this, so it must not run before this initializer has
     * assigned the field.
     */
    private val registry: AdapterRegistry = AdapterRegistry(activity) { EagerAdapterInitService(activity, registry) }

    /**
     * Must follow the registry initializer; registers the adapter under "fake", the acSDKId that
     * every leaf names.
     */
    init {
        registry.add(fake)
    }

    /**
     * Builds a leaf for network "fake". For example, leaf("x", "5", floor = "6") has price 5 and
     * floor 6. Only the "hang" id gets a 50 ms adapter load timeout.
     */
    private fun leaf(id: String, price: String, floor: String? = null, active: Boolean = true) =
        AdCallConfig.AdAdapterCallConfig(AdAdapterConfig(id, null, acSDKId = "fake", pricePoint = BigDecimal(price), active = active,
            adapterLoadTimeout = if (id == "hang") 50.milliseconds else null), floor?.let(::BigDecimal))

    /**
     * A fresh runner for each call, for the interstitial format with a 5-second timeout.
     */
    private fun run(call: AdCallConfig) = runBlocking { AdCallRunner(registry, activity, AdFormat.INTERSTITIAL, null, null, 5.seconds).run(call) }

    /**
     * assertThrows fails the test if run returns an ad instead of throwing.
     */
    private fun failure(call: AdCallConfig) = assertThrows(AdLoadException::class.java) { run(call) }.code

    @Test
    fun theBestPricedFillWinsAndTheLosersAreDestroyed() {
        // Prices a=1, b=3, nofill=9, c=2: nofill throws and c is inactive, so b wins at 3. Only a
        // loaded and lost, so it is the one ad destroyed; c never loads.
        val winner = run(AdCallConfig.YieldOptimizerAdCallConfig(listOf(leaf("a", "1"), leaf("b", "3"), leaf("nofill", "9"), leaf("c", "2", active = false))))
        assertEquals("b", winner.adapter.adAdapterId)
        assertEquals(listOf("a"), fake.ads.filter { it.destroyed }.map { it.placementId })
        // Auction of x at 5 and y at 4: the higher price, x, wins.
        assertEquals("x", run(AdCallConfig.Auction2AdCallConfig(leaf("x", "5"), leaf("y", "4"))).adapter.adAdapterId)
        // x fills at 5 but under its own floor of 6, so y at 4 wins.
        assertEquals("y", run(AdCallConfig.AnsAdCallConfig(listOf(leaf("x", "5", floor = "6"), leaf("y", "4")))).adapter.adAdapterId)
    }

    @Test
    fun aFillBelowANodesFloorLoses() {
        // The leaf fills at 1, under its floor of 1.5, so the expected result is a no-fill.
        assertEquals(ErrorCode.NO_FILL, failure(leaf("a", "1", floor = "1.5")))
        // Both fills, 1 and 2, fall under the node's floorPrice of 2.5.
        assertEquals(ErrorCode.NO_FILL, failure(AdCallConfig.YieldOptimizerAdCallConfig(listOf(leaf("a", "1"), leaf("b", "2")), floorPrice = BigDecimal("2.5"))))
        // Ads rejected for their floor are destroyed too, not just outbid ones.
        assertTrue(fake.ads.all { it.destroyed })
    }

    @Test
    fun missingInactiveSlowAndHeaderBiddingCallsFailWithTheirCodes() {
        // An inactive leaf gives NO_FILL, not a code of its own.
        assertEquals(ErrorCode.NO_FILL, failure(leaf("a", "1", active = false)))
        // The 50 ms adapter timeout ends the hanging load with TIMEOUT, well before the runner's 5
        // s.
        assertEquals(ErrorCode.TIMEOUT, failure(leaf("hang", "1")))
        // No adapter is registered for "unknown-network".
        val unknown = AdCallConfig.AdAdapterCallConfig(AdAdapterConfig("z", null, acSDKId = "unknown-network"))
        assertEquals(ErrorCode.ADAPTER_NOT_FOUND, failure(unknown))
        // A header-bidding node with factory "HB_LOADER" is expected to fail as ADAPTER_NOT_FOUND.
        val hb = AdCallConfig.HbAdCallConfig(AdAdapterConfig("l", null, acFactoryImplementation = "HB_LOADER", active = false))
        assertEquals(ErrorCode.ADAPTER_NOT_FOUND, failure(hb))
    }

    @Test
    fun retrieversPickByPriceOrByNetworkPriority() {
        // The adCallId is network plus price, e.g. "applovin2".
        fun loaded(network: String, price: String) =
            LoadedAd(AdInfo(network + price, network, null, null, null, null), FakeAd(network), BigDecimal(price), network)
        val ads = listOf(loaded("applovin", "1"), loaded("other", "3"), loaded("applovin", "2"))
        // By price alone, other at 3 beats both applovin ads.
        assertEquals("other3", AdUnit.pick(DefaultAdCacheRetriever, ads)!!.info.adCallId)
        // "missing" matches no ad and "AppLovin" matches network "applovin" despite case; of its
        // two ads, the one priced 2 wins over 1.
        assertEquals("applovin2", AdUnit.pick(AdCacheRetrieverConfig.QualityFirst(listOf("missing", "AppLovin")), ads)!!.info.adCallId)
        // When no listed network has an ad, the pick falls back to the best price.
        assertEquals("other3", AdUnit.pick(AdCacheRetrieverConfig.QualityFirst(listOf("missing")), ads)!!.info.adCallId)

        val unit = AdUnit(AdUnitConfig("u", adCall = leaf("a", "1")))
        ads.forEach(unit::add)
        assertEquals("other3", unit.take()!!.info.adCallId)
        // pick now gives applovin2, the best price left, so take removed other3 from the unit.
        assertEquals("applovin2", unit.pick()!!.info.adCallId)
    }
}
