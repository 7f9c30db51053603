/*
 * Launches the MRAID and VAST fullscreen renderer activities through Robolectric, passing markup
 * and an orientation as intent extras. It then inspects their view trees, requested orientation
 * and finishing state. The MRAID screen must stay open through pause, resume and page load and
 * finish only on back. The VAST screen finishes on a player error, or at once when no media file
 * is found. A separate check pins generated resource ids and the app name string.
 */
package com.elvelin.sirius.renderer

import android.content.Intent
import android.content.pm.ActivityInfo
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.VideoView
import com.elvato.jupiter.R
import com.elvelin.sirius.renderer.internal.mraid.fullscreen.MraidFullscreenRendererActivity
import com.elvelin.sirius.renderer.internal.vast.fullscreen.VastFullscreenRendererActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import unnamed.RendererSpec

@RunWith(RobolectricTestRunner::class)
class RendererScreensTest {
    /**
     * Both screens read the same RendererSpec extras, so one builder serves both; a null
     * orientation is stored as a null extra.
     */
    private fun intent(screen: Class<*>, markup: String, orientation: String? = null) =
        Intent(RuntimeEnvironment.getApplication(), screen)
            .putExtra(RendererSpec.EXTRA_MARKUP, markup)
            .putExtra(RendererSpec.EXTRA_ORIENTATION, orientation)

    @Test
    fun resourcesKeepTheIdsThatTheFirstCommitGave() {
        // Pins the generated ids of these resources, so any renumbering fails here.
        assertEquals(
            listOf(0x7f080189, 0x7f0f0000, 0x7f0f0001, 0x7f130028),
            listOf(R.drawable.unity_static_splash, R.mipmap.app_icon, R.mipmap.app_icon_round, R.string.app_name),
        )
        assertEquals("Back end", RuntimeEnvironment.getApplication().getString(R.string.app_name))
    }

    @Test
    fun mraidScreenShowsTheCreativeUnderTheControlsStaysOpenAfterTheImpressionAndClosesOnBack() {
        val markup = "<html><body><a href='https://example.org'>ad</a></body></html>"
        val controller = Robolectric.buildActivity(MraidFullscreenRendererActivity::class.java, intent(MraidFullscreenRendererActivity::class.java, markup, "LANDSCAPE")).setup()
        val activity = controller.get()
        // The WebView sits at index 0 with the controls LinearLayout at index 1; in a
        // RelativeLayout, later children draw on top.
        val root = activity.findViewById<RelativeLayout>(R.id.a11_renderer_view_layout)
        val webView = root.getChildAt(0) as WebView
        assertTrue(root.getChildAt(1) is LinearLayout)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // The markup reaches the WebView unchanged through loadDataWithBaseURL.
        assertEquals(markup, shadowOf(webView).lastLoadDataWithBaseURL.data)

        controller.pause().resume()
        // Pause and resume are logged under the A11/mraid tag.
        assertTrue(ShadowLog.getLogsForTag("A11/mraid").map { it.msg }.containsAll(listOf("MraidPausedEvent", "MraidResumedEvent")))
        assertFalse(activity.isFinishing)
        // Finishing the page load does not close the screen; idling the main looper first runs any
        // posted work.
        shadowOf(webView).webViewClient.onPageFinished(webView, "about:blank")
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        // Only back closes it, once the looper runs the posted work.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun vastScreenPlaysTheMediaFileAndClosesOnAnErrorOrWithoutAnAdView() {
        // The media URL is padded with spaces to check that it is trimmed before use.
        val vast = "<VAST><Ad><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile> https://example.org/ad.mp4 </MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"
        val controller = Robolectric.buildActivity(VastFullscreenRendererActivity::class.java, intent(VastFullscreenRendererActivity::class.java, vast, "PORTRAIT")).setup()
        val activity = controller.get()
        val video = activity.findViewById<RelativeLayout>(R.id.a11_renderer_view_layout).getChildAt(0) as VideoView
        // The VideoView receives the trimmed URL.
        assertEquals("https://example.org/ad.mp4", shadowOf(video).videoURIString)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        controller.pause().resume()
        assertFalse(activity.isFinishing)
        // A player error closes the screen once the main looper has run.
        shadowOf(video).onErrorListener.onError(null, 1, 0)
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)

        // Markup with no media file finishes during setup.
        val empty = Robolectric.buildActivity(VastFullscreenRendererActivity::class.java, intent(VastFullscreenRendererActivity::class.java, "<VAST/>")).setup().get()
        assertTrue(empty.isFinishing)
    }
}
