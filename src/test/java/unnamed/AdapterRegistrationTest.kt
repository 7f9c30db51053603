/*
 * Checks how A11AdsImpl registers network adapters. One test shows that an AppRegistrar that
 * throws doesn't keep later registrars from adding theirs. The other shows that the config's
 * adapterInitType decides whether an adapter added to the registry is initialized at once. Each
 * SDK is set up with an offline config on a RuntimeFixture, which restart clears between the two
 * inits of one test.
 */
package unnamed

import android.content.Context
import com.elvelin.mediation.config.A11Config
import com.elvelin.mediation.config.AdapterInitType
import com.elvelin.mediation.config.adcall.AdCallConfig
import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import com.elvelin.mediation.config.adunit.AdUnitConfig
import com.elvelin.sirius.A11AdsImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdapterRegistrationTest {
    private val fixture = RuntimeFixture()

    @After
    fun tearDown() = fixture.stop()

    /**
     * Records whether ensureInitialized ran; load fails, since these tests never load an ad.
     */
    private class CountingAdapter(override val networkId: String) : AdAdapter {
        var initialized = false

        override fun ensureInitialized(context: Context, config: AdAdapterConfig) {
            initialized = true
        }

        override suspend fun load(request: AdRequest): NetworkAd = throw AdLoadException(ErrorCode.NO_FILL, "never asked")
    }

    /**
     * One ad unit whose only leaf names network "net", so "net" is the single adapter the config
     * refers to.
     */
    private fun config(type: AdapterInitType) =
        A11Config(
            adapterInitType = type,
            adUnits = listOf(AdUnitConfig("u", "BANNER", adCall = AdCallConfig.AdAdapterCallConfig(AdAdapterConfig("a1", null, acSDKId = "net")))),
        )

    @Test
    fun aRegistrarThatThrowsLeavesTheOthersRegistered() {
        val ads = A11AdsImpl()
        ads.init(fixture.app, "demo-app-key", null, ConfigModeOffline(A11Config()))
        val broken = object : AppRegistrar {
            override fun register(appServices: AppServices) = error("broken registrar")
        }
        val good = object : AppRegistrar {
            override fun register(appServices: AppServices) = appServices.registry.add(CountingAdapter("net"))
        }
        // The broken registrar runs first; "net" must still be found afterwards.
        ads.registerAdapters(listOf(broken, good).iterator(), ads.appServices)
        assertNotNull(ads.appServices.registry.find("net"))
    }

    @Test
    fun eagerConfigInitializesTheNamedAdaptersAndLazyLeavesThem() {
        val eager = A11AdsImpl()
        eager.init(fixture.app, "demo-app-key", null, ConfigModeOffline(config(AdapterInitType.EAGER)))
        val named = CountingAdapter("net")
        val other = CountingAdapter("other")
        eager.appServices.registry.add(named)
        eager.appServices.registry.add(other)
        // Under EAGER, adding "net", which the config names, initializes it, while "other", which
        // it doesn't name, stays untouched.
        assertEquals(true to false, named.initialized to other.initialized)

        // Clears the runtime so the second SDK starts as in a new process.
        fixture.restart()
        val lazy = A11AdsImpl()
        lazy.init(fixture.app, "demo-app-key", null, ConfigModeOffline(config(AdapterInitType.LAZY)))
        val untouched = CountingAdapter("net")
        lazy.appServices.registry.add(untouched)
        // Under LAZY, even the named adapter is left uninitialized when added.
        assertEquals(false, untouched.initialized)
    }
}
