/*
 * Shows an MRAID ad fullscreen. The view model, built from the launching intent, supplies two
 * things: the spec that shapes the window and orientation, and the renderer whose ad view is moved
 * into this layout and started. Lifecycle changes and back presses reach the view model as events,
 * and events from its uiFlow are passed back into onEvent. Each flow is collected only while the
 * activity is at least STARTED, and an onError emission finishes the activity.
 */
package com.elvelin.sirius.renderer.internal.mraid.fullscreen

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.elvato.jupiter.R

import androidx.activity.ComponentActivity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.lifecycle.Lifecycle
import unnamed.Logger
import unnamed.MraidBackPressedEvent
import unnamed.MraidFullscreenRendererViewModel
import unnamed.MraidPausedEvent
import unnamed.MraidRenderer
import unnamed.MraidResumedEvent
import unnamed.Orientation
import unnamed.RendererHolder
import androidx.activity.addCallback
import unnamed.applySystemInsets
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import unnamed.removeFromParent
import androidx.lifecycle.repeatOnLifecycle
import androidx.activity.viewModels

class MraidFullscreenRendererActivity : ComponentActivity() {

    /**
     * The factory reads the activity's intent, and viewModels returns the same instance after
     * recreation, so the spec and renderer outlive a rotation.
     */
    private val viewModel by viewModels<MraidFullscreenRendererViewModel> {
        MraidFullscreenRendererViewModel.factory(intent)
    }

    /**
     * Set in onCreate before the first updateWindowLayout call, which reads it; reading it earlier
     * throws.
     */
    private lateinit var mainControls: LinearLayout
    private var closeButton: AppCompatImageView? = null

    var rendererHolder: RendererHolder? = null

    /**
     * Runs at creation and on each handled configuration change, so insets and fullscreen flags
     * are reapplied to the current window.
     */
    private fun updateWindowLayout() {
        window?.applySystemInsets(mainControls)
        val rendererSpec = viewModel.spec

        if (rendererSpec.isFullscreenWindow) {
            // With no layout limits and short-edge cutout mode, the window may extend under system
            // bars and into a display cutout.
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            )

            window?.attributes?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    /**
     * Runs in place of recreation for the changes the activity handles itself, so the renderer
     * stays attached.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateWindowLayout()

        // Without a renderer only the window layout is refreshed; otherwise the event is logged
        // and the renderer is told about the new orientation.
        viewModel.renderer?.let {
            MraidRenderer.logEvent("onOrientationChange")
            it.onOrientationChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edge-to-edge is enabled before the content is set, so the layout draws behind the system
        // bars and the insets are applied to mainControls instead.
        enableEdgeToEdge()

        setContentView(R.layout.a11_renderer_view_layout)

        closeButton = findViewById(R.id.a11_renderer_close_button)
        mainControls = findViewById(R.id.a11_renderer_main_controls_layout)

        updateWindowLayout()

        // A null orientation leaves the current requested orientation unchanged, and any exception
        // from setting it is logged so onCreate carries on.
        viewModel.spec.defaultOrientation?.let {
            runCatching {
                requestedOrientation = when (it) {
                    Orientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Orientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }.onFailure {
                Logger.log()
            }
        }

        // With no renderer nothing is attached or started, and the activity stays open with only
        // its controls.
        viewModel.renderer?.let { renderer ->
            val adView = renderer.adView
            // Detach the ad view from any previous parent before attaching it here.
            adView.removeFromParent()
            // Index 0 puts the ad view beneath the layout's other children, so the controls draw
            // over it.
            findViewById<RelativeLayout>(R.id.a11_renderer_view_layout).addView(adView, 0)
            renderer.start()
            // Clicks in the ad are reported to the view model, not handled here.
            renderer.onAdClick = { viewModel.onAdClick() }
            renderer.onDeepLinkClick = { viewModel.onDeepLinkClick() }
        }

        // Back gestures from the dispatcher become a view model event instead of finishing the
        // activity directly.
        onBackPressedDispatcher.addCallback {
            viewModel.onEvent(MraidBackPressedEvent)
        }

        // Events the view model emits on uiFlow are fed back into its own onEvent, on the main
        // thread.
        viewModel.uiFlow.collectFlow { viewModel.onEvent(it) }
        // An impression needs no action here; an error, or back, closes the activity.
        viewModel.onTrackImpression.collectFlow {}
        // Any emission ends the activity, whatever the error value.
        viewModel.onError.collectFlow { finish() }
    }

    /**
     * The hardware back key is consumed by returning true, so default back handling does not run;
     * other keys fall through.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                viewModel.onEvent(MraidBackPressedEvent)
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onEvent(MraidResumedEvent)
    }

    override fun onPause() {
        super.onPause()
        // A pause while finishing is not reported, so closing does not send a pause event after
        // the ad is done.
        if (!isFinishing) {
            viewModel.onEvent(MraidPausedEvent)
        }
    }

    /**
     * Collection restarts at each start and is cancelled at each stop; the lifecycle scope ends it
     * on destroy, and emissions while stopped are not delivered here.
     */
    private fun <T> Flow<T>.collectFlow(collector: FlowCollector<T>) {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                flowWithLifecycle(lifecycle).collect(collector)
            }
        }
    }
}
