/*
 * Checks the telemetry that the SDK posts once it is set up with a remote config against the
 * fixture's server. Posts are read from System.out, where each appears as a line that starts with
 * "telemetry ". initialized redirects System.out into a buffer and waits for the first post, the
 * init event. tearDown puts the real stream back. The tests count posts and look for JSON fields
 * by their short keys.
 */
package unnamed

import com.elvelin.sirius.A11AdsImpl
import com.elvelin.sirius.a11.telemetry.payload.LifecycleEventDataPayload
import com.elvelin.sirius.core.json.SdkJson
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TelemetryServiceTest {
    private val fixture = RuntimeFixture()
    private val printed = ByteArrayOutputStream()
    /**
     * Saved so tearDown can restore it after a test redirects System.out.
     */
    private val out = System.out

    @After
    fun tearDown() {
        System.setOut(out)
        fixture.stop()
    }

    private fun posts() = printed.toString().lines().filter { it.startsWith("telemetry ") }

    /** An SDK initialized against the config server stand-in, once its init event is posted. */
    private fun initialized(): A11AdsImpl {
        // Auto-flush, so each printed line is in the buffer at once for settle to see.
        System.setOut(PrintStream(printed, true))
        val ads = A11AdsImpl()
        ads.init(fixture.app, "demo-app-key", null, ConfigModeRemote)
        fixture.settle { posts().isNotEmpty() }
        return ads
    }

    @Test
    fun postsTheListedEventsToTheConfigsEndpoint() {
        val ads = initialized()
        assertTrue(posts().single().contains("\"eI\":\"api-sdk-init\",\"sN\":1,\"aK\":\"demo-app-key\""))

        // A bad request from the server is reported; an ad event the config does not list is not.
        ads.telemetryService.reportAdEvent("ad-clicked", "inter-main")
        // Re-init with an empty key makes the server reject the request, which is posted as
        // int-sdk-failure.
        ads.init(fixture.app, "", null, ConfigModeRemote)
        fixture.settle { posts().size == 2 }
        // The extra wait gives a late post time to appear; the count must still be 2, so
        // "ad-clicked" was never posted.
        Thread.sleep(200)
        assertEquals(2, posts().size)
        assertTrue(posts()[1].contains("\"eI\":\"int-sdk-failure\""))
    }

    @Test
    fun adEventsCarryTheGamesUserIdAsPublisherProvidedId() {
        val ads = initialized()
        // Set after init, yet the next ad event carries it as pPI.
        ads.appServices.user.setUserId("player-1")
        ads.telemetryService.reportAdEvent("ad-loaded", "inter-main")
        fixture.settle { posts().size == 2 }
        assertTrue(posts()[1].contains("\"pPI\":\"player-1\""))
    }

    @Test
    fun eventDataGoesUnderItsDeclaredKeysAndReadsBack() {
        val ads = initialized()
        // The price appears under the event's "d" object as eP.
        ads.telemetryService.reportAdEvent("ad-loaded", "inter-main", externalPrice = 2.5)
        fixture.settle { posts().size == 2 }
        assertTrue(posts()[1].contains("\"d\":{\"eP\":2.5}"))
        // Each short key reads back into its field: w as winningBidder, fR as filterReason, ctx as
        // context and eP as externalPrice.
        val data = """{"w":"dsp","fR":"outbid","ctx":"cache","eP":2.5}"""
        assertEquals(
            LifecycleEventDataPayload(winningBidder = "dsp", filterReason = "outbid", context = "cache", externalPrice = 2.5),
            SdkJson.moshi.adapter(LifecycleEventDataPayload::class.java).fromJson(data),
        )
    }
}
