/*
 * Checks the outcomes of ConfigServiceImpl.fetchConfig against the fixture's local config server.
 * Each failure should give its own ConfigErrorCode, a dead host should pass to the next host, and
 * a missing network should give NO_NETWORK. fetch sets up the SDK with an empty offline config,
 * then replaces the host list before fetching.
 */
package unnamed

import android.net.ConnectivityManager
import com.elvelin.sirius.A11AdsImpl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigFetchFailureTest {
    private val fixture = RuntimeFixture()

    @After
    fun tearDown() = fixture.stop()

    private fun fetch(appKey: String, vararg hosts: String): ConfigOutcome {
        val ads = A11AdsImpl()
        ads.init(fixture.app, appKey, null, ConfigModeOffline(com.elvelin.mediation.config.A11Config()))
        // Set after init, so the fetch tries exactly these hosts, in the order given.
        SdkGlobals.hostUrls = hosts.toList()
        return runBlocking { (ads.configService as ConfigServiceImpl).fetchConfig() }
    }

    /**
     * Throws ClassCastException, failing the test, if the outcome is not a failure.
     */
    private fun codeOf(outcome: ConfigOutcome) = (outcome as ConfigFailure).error.code

    @Test
    fun eachFailureGivesItsCode() {
        // The server folder has no file for "unknown-key".
        assertEquals(ConfigErrorCode.APP_KEY_MISMATCH, codeOf(fetch("unknown-key", fixture.host)))
        // Nothing listens on port 1 of the loopback host, so the request fails with an I/O error.
        assertEquals(ConfigErrorCode.FETCH_FAILED_IO, codeOf(fetch("demo-app-key", fixture.deadHost)))
        // The fixture serves "[1, 2, 3]" for this key, which is JSON but not a config.
        assertEquals(ConfigErrorCode.INVALID_CONFIG, codeOf(fetch("not-a-config", fixture.host)))
        // An empty app key is expected to give BAD_REQUEST.
        assertEquals(ConfigErrorCode.BAD_REQUEST, codeOf(fetch("", fixture.host)))
    }

    @Test
    fun aHostThatIsDownPassesToTheNext() {
        val outcome = fetch("demo-app-key", fixture.deadHost, fixture.host)
        // The demo config holds 6 ad units, so 6 shows that the second host answered.
        assertEquals(6, (outcome as ConfigLoaded).config.adUnits.size)
    }

    @Test
    fun noNetworkIsReportedWithoutAFetch() {
        val manager = fixture.app.getSystemService(ConnectivityManager::class.java)
        // A null active network makes the device look offline.
        @Suppress("DEPRECATION")
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals(ConfigErrorCode.NO_NETWORK, codeOf(fetch("demo-app-key", fixture.host)))
    }
}
