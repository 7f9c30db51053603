/*
 * Runs the two config workers directly through TestListenableWorkerBuilder, and the foreground
 * observer, against the fixture's local server. The tests check which Result each fetch outcome
 * gives and when refresh work is scheduled. initWith sets up the SDK with an empty offline config
 * and one host. refreshWork reads the test WorkManager that the fixture set up.
 */
package unnamed

import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.elvelin.mediation.config.A11Config
import com.elvelin.sirius.A11AdsImpl
import com.elvelin.sirius.a11.config.work.worker.A11ConfigImmediateWorker
import com.elvelin.sirius.a11.config.work.worker.A11ConfigPeriodicRefreshWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigWorkersTest {
    private val fixture = RuntimeFixture()

    @After
    fun tearDown() = fixture.stop()

    private fun initWith(appKey: String, host: String) {
        A11AdsImpl().init(fixture.app, appKey, null, ConfigModeOffline(A11Config()))
        SdkGlobals.hostUrls = listOf(host)
    }

    /**
     * Builds a new worker each time and runs doWork to completion on the calling thread.
     */
    private fun immediate() = runBlocking { TestListenableWorkerBuilder<A11ConfigImmediateWorker>(fixture.app).build().doWork() }

    private fun periodic() = runBlocking { TestListenableWorkerBuilder<A11ConfigPeriodicRefreshWorker>(fixture.app).build().doWork() }

    /**
     * get() blocks until WorkManager answers with the work under the unique refresh name.
     */
    private fun refreshWork() =
        WorkManager.getInstance(fixture.app).getWorkInfosForUniqueWork(ConfigRefreshSchedulerImpl.REFRESH_WORK).get()

    @Test
    fun immediateWorkerSucceedsRetriesOrStopsAsItsOutcomeSays() {
        // Runs before any init in this test, with no runtime, and still expects success.
        assertEquals(Result.success(), immediate())
        initWith("demo-app-key", fixture.host)
        assertEquals(Result.success(), immediate())
        initWith("unknown-key", fixture.host)
        // A key mismatch is final, so the worker succeeds instead of asking to retry.
        assertEquals(Result.success(), immediate())
        initWith("demo-app-key", fixture.deadHost)
        // Only the I/O failure from the dead host asks WorkManager to retry.
        assertEquals(Result.retry(), immediate())
    }

    @Test
    fun foregroundObserverFetchesOnlyForAStaleConfig() {
        initWith("demo-app-key", fixture.host)
        val service = RuntimeState.runtime!!.configService.get() as ConfigServiceImpl
        val observer = ConfigForegroundObserver(service)
        val owner = androidx.lifecycle.ProcessLifecycleOwner.get()
        // The config set at init counts as fresh, so onStart shouldn't fetch.
        observer.onStart(owner)
        Thread.sleep(300)
        // After 300 ms the config is still the empty one from init.
        assertTrue(service.configHolder.config.value!!.adUnits.isEmpty())

        // lastFetchedAt = 0 makes the config stale, so the next onStart fetches; settle waits for
        // the 6 units.
        service.applyConfig(A11Config(lastFetchedAt = 0))
        observer.onStart(owner)
        fixture.settle { service.configHolder.config.value!!.adUnits.size == 6 }
    }

    @Test
    fun periodicWorkerReschedulesTheRefreshOnlyAfterANetworkFailure() {
        // With no runtime yet, the periodic worker still succeeds.
        assertEquals(Result.success(), periodic())
        initWith("unknown-key", fixture.host)
        assertEquals(Result.success(), periodic())
        // A key mismatch schedules no new refresh work.
        assertTrue(refreshWork().isEmpty())

        initWith("demo-app-key", fixture.deadHost)
        assertEquals(Result.success(), periodic())
        // A network failure leaves exactly one refresh work entry.
        assertEquals(1, refreshWork().size)
    }
}
