/*
 * Initializes A11AdsImpl against the RuntimeFixture in each config mode and checks which ad units
 * end up registered and whether refresh work is enqueued. Offline mode applies only the app's
 * config. Default mode applies the given config and then the fetched one. Remote mode fetches and
 * caches the config, and after a restart it serves the cached config when the host is dead.
 */
package unnamed

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.elvelin.mediation.config.A11Config
import com.elvelin.mediation.config.adunit.AdUnitConfig
import com.elvelin.mediation.config.adcall.AdCallConfig
import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import com.elvelin.sirius.A11AdsImpl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class A11AdsImplInitTest {
    private val fixture = RuntimeFixture()
    /**
     * These are the unit ids the fixture's remote config is expected to register.
     */
    private val demoUnits = setOf("inter-main", "rewarded-main", "banner-main", "mrec-main", "inter-nofill", "inter-no-ad-unit-id")

    @After
    fun tearDown() = fixture.stop()

    /**
     * Builds an A11Config with one BANNER unit per id, each calling a single adapter whose id is
     * "a-" followed by the unit id.
     */
    private fun staticConfig(vararg ids: String) =
        A11Config(adUnits = ids.map { AdUnitConfig(it, "BANNER", adCall = AdCallConfig.AdAdapterCallConfig(AdAdapterConfig("a-$it", null))) })

    /**
     * Reads WorkManager's state for the unique refresh work, blocking on the future.
     */
    private fun refreshWork() =
        WorkManager.getInstance(fixture.app).getWorkInfosForUniqueWork(ConfigRefreshSchedulerImpl.REFRESH_WORK).get()

    @Test
    fun offlineModeAppliesTheAppsConfigAndSchedulesNoRefresh() {
        val ads = A11AdsImpl()
        // The third argument, true, shows up as childDirected in the compliance settings.
        ads.init(fixture.app, "demo-app-key", true, ConfigModeOffline(staticConfig("static-unit")))
        assertEquals(setOf("static-unit"), ads.adUnitRegistry.ids)
        assertEquals(true, ads.appServices.complianceSettings.childDirected)
        // No refresh is enqueued in offline mode; an empty list also passes.
        assertTrue(refreshWork().none { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun defaultModeAppliesTheDefaultThenTheFetchedConfig() {
        val ads = A11AdsImpl()
        ads.init(fixture.app, "demo-app-key", null, ConfigModeWithDefault(staticConfig("default-unit")))
        // The default config is in place as soon as init returns, before any fetch completes.
        assertEquals(setOf("default-unit"), ads.adUnitRegistry.ids)
        fixture.settle { ads.adUnitRegistry.ids == demoUnits }
        // Exactly one refresh entry exists, and it is enqueued.
        assertEquals(WorkInfo.State.ENQUEUED, refreshWork().single().state)
    }

    @Test
    fun remoteModeFetchesCachesAndComesBackFromTheCacheAfterARestart() {
        val ads = A11AdsImpl()
        ads.init(fixture.app, "demo-app-key", null, ConfigModeRemote)
        fixture.settle { ads.adUnitRegistry.ids == demoUnits }

        // After the restart only deadHost is listed, so any config must come from the cache.
        fixture.restart()
        SdkGlobals.hostUrls = listOf(fixture.deadHost)
        val again = A11AdsImpl()
        again.init(fixture.app, "demo-app-key", null, ConfigModeRemote)
        // The cached units are present right after init, without waiting.
        assertEquals(demoUnits, again.adUnitRegistry.ids)
        val cached = (again.configService as ConfigServiceImpl).configHolder.config.value!!
        // The cached config records the SDK version it was written with.
        assertEquals(EnvironmentInfo.SDK_VERSION, cached.sdkVersion)
        // A fetch from a dead host keeps the cached config.
        val outcome = runBlocking { (again.configService as ConfigServiceImpl).fetchConfig() }
        // The failure is classified as FETCH_FAILED_IO.
        assertEquals(ConfigErrorCode.FETCH_FAILED_IO, (outcome as ConfigFailure).error.code)
        assertEquals(demoUnits, again.adUnitRegistry.ids)
    }
}
