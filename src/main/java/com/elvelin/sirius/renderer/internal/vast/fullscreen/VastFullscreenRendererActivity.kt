/*
 * Shows a VAST ad fullscreen. The renderer's player supplies the ad view, which is moved into this
 * layout, and receives this layout's close button. The view model is built from the launching
 * intent and supplies the spec for the window and orientation. Lifecycle changes and back presses
 * reach the view model as events, and uiFlow events go back into onEvent. If no ad view exists, or
 * onError emits, the activity finishes. Flows are collected only while at least STARTED.
 */
package com.elvelin.sirius.renderer.internal.vast.fullscreen

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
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
import unnamed.Orientation
import unnamed.RendererHolder
import unnamed.VastBackPressedEvent
import unnamed.VastFullscreenRendererViewModel
import unnamed.VastPausedEvent
import unnamed.VastResumedEvent
import androidx.activity.addCallback
import unnamed.applySystemInsets
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import unnamed.removeFromParent
import androidx.lifecycle.repeatOnLifecycle
import androidx.activity.viewModels

class VastFullscreenRendererActivity : ComponentActivity() {

    /**
     * The factory reads this activity's intent; viewModels keeps the same instance across
     * recreation.
     */
    private val viewModel by viewModels<VastFullscreenRendererViewModel> {
        VastFullscreenRendererViewModel.factory(intent)
    }

    /**
     * Must be set before updateWindowLayout reads it, or access throws.
     */
    private lateinit var mainControls: LinearLayout
    private var closeButton: AppCompatImageView? = null

    var rendererHolder: RendererHolder? = null

    /**
     * Runs at creation and on each handled configuration change, so insets and fullscreen flags
     * always match the current window.
     */
    private fun updateWindowLayout() {
        window?.applySystemInsets(mainControls)
        val rendererSpec = viewModel.spec

        if (rendererSpec.isFullscreenWindow) {
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            )

            window?.attributes?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    /**
     * Only the window layout is refreshed here; the player is not notified of the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateWindowLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContentView(R.layout.a11_renderer_view_layout)

        closeButton = findViewById(R.id.a11_renderer_close_button)
        mainControls = findViewById(R.id.a11_renderer_main_controls_layout)

        updateWindowLayout()

        // A null orientation changes nothing, and a failure to set it is logged rather than
        // stopping onCreate.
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

        // The same close button is fetched again as a plain View and given to the player; the
        // assignment is skipped when there is no renderer or player.
        val closeButtonView: View = findViewById(R.id.a11_renderer_close_button)
        viewModel.renderer?.player?.closeButton = closeButtonView

        val adView = viewModel.renderer?.player?.adView
        // finish does not end onCreate: the back callback and flow collectors below are still set
        // up before the activity is destroyed.
        if (adView == null) {
            // Nothing to show without an ad view.
            Logger.log()
            finish()
        } else {
            adView.removeFromParent()
            // Index 0 keeps the ad view under the layout's other children, including the close
            // button.
            findViewById<RelativeLayout>(R.id.a11_renderer_view_layout).addView(adView, 0)
        }

        // Back gestures go to the view model as an event rather than finishing here.
        onBackPressedDispatcher.addCallback {
            viewModel.onEvent(VastBackPressedEvent)
        }

        // Events from uiFlow are routed back into the view model's own onEvent.
        viewModel.uiFlow.collectFlow { viewModel.onEvent(it) }
        viewModel.onTrackImpression.collectFlow {}
        // Any error emission closes the activity.
        viewModel.onError.collectFlow { finish() }
    }

    /**
     * Consumes the hardware back key so default handling never runs; other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                viewModel.onEvent(VastBackPressedEvent)
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onEvent(VastResumedEvent)
    }

    override fun onPause() {
        super.onPause()
        // No pause event is sent while the activity is finishing.
        if (!isFinishing) {
            viewModel.onEvent(VastPausedEvent)
        }
    }

    /**
     * Each start restarts collection and each stop cancels it, so values emitted while stopped are
     * not delivered here.
     */
    private fun <T> Flow<T>.collectFlow(collector: FlowCollector<T>) {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                flowWithLifecycle(lifecycle).collect(collector)
            }
        }
    }
}
