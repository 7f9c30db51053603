/*
 * Tests the renderer view models and helpers directly, without launching activities. The first
 * helper blocks on a flow's first value with a two-second timeout, so a flow that never emits
 * fails the test instead of hanging it. The tests cover RendererSpec parsing, the error messages
 * each view model emits, and VastPlayer's media URL extraction.
 */
package com.elvelin.sirius.renderer

import android.content.Intent
import android.view.View
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.MraidBackPressedEvent
import unnamed.MraidFullscreenRendererViewModel
import unnamed.Orientation
import unnamed.RendererSpec
import unnamed.VastBackPressedEvent
import unnamed.VastFullscreenRendererViewModel
import unnamed.VastPlayer

@RunWith(RobolectricTestRunner::class)
class RendererViewModelRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun <T> first(flow: kotlinx.coroutines.flow.Flow<T>) = runBlocking { withTimeout(2_000) { flow.first() } }

    @Test
    fun specComesFromTheIntentWithFullscreenByDefault() {
        // With no extras, the window is fullscreen and no orientation is set.
        val plain = RendererSpec.from(Intent())
        assertEquals(true to null, plain.isFullscreenWindow to plain.defaultOrientation)
        val given = RendererSpec.from(Intent().putExtra(RendererSpec.EXTRA_FULLSCREEN, false).putExtra(RendererSpec.EXTRA_ORIENTATION, "LANDSCAPE"))
        assertEquals(false to Orientation.LANDSCAPE, given.isFullscreenWindow to given.defaultOrientation)
        // An unknown orientation name gives null rather than an error.
        assertNull(RendererSpec.from(Intent().putExtra(RendererSpec.EXTRA_ORIENTATION, "sideways")).defaultOrientation)
    }

    @Test
    fun mraidWithoutMarkupFailsAndBackCloses() {
        val empty = MraidFullscreenRendererViewModel(app, Intent())
        // Without markup, no renderer is built and the failure arrives on onError.
        assertNull(empty.renderer)
        assertEquals("no MRAID markup in the intent", first(empty.onError))

        val model = MraidFullscreenRendererViewModel(app, Intent().putExtra(RendererSpec.EXTRA_MARKUP, "<html/>"))
        // A back event closes the MRAID model and is reported on onError.
        model.onEvent(MraidBackPressedEvent)
        assertEquals("closed by the user", first(model.onError))
    }

    @Test
    fun vastFindsItsMediaFileAndItsCloseButtonCloses() {
        // The URL is taken from CDATA and trimmed; blank text or non-XML input gives null.
        assertEquals("m.mp4", VastPlayer.mediaUrl("<VAST><MediaFile><![CDATA[ m.mp4 ]]></MediaFile></VAST>"))
        assertNull(VastPlayer.mediaUrl("<VAST><MediaFile> </MediaFile></VAST>"))
        assertNull(VastPlayer.mediaUrl("not xml"))

        val model = VastFullscreenRendererViewModel(app, Intent().putExtra(RendererSpec.EXTRA_MARKUP, "<VAST><MediaFile>m.mp4</MediaFile></VAST>"))
        val close = View(app)
        // A plain View is set as the close button so that a click can be simulated.
        model.renderer!!.player.closeButton = close
        close.performClick()
        // Clicking close emits a back event on uiFlow, which the test then passes to onEvent.
        assertEquals(VastBackPressedEvent, first(model.uiFlow))
        model.onEvent(VastBackPressedEvent)
        // The resulting error message mentions closing.
        assertTrue(first(model.onError).contains("closed"))
    }
}
