/*
 * Renders an MRAID creative and links it to a fullscreen screen. MraidRenderer loads the HTML into
 * a JavaScript-enabled WebView and turns a finished page, main-frame errors, link taps and the
 * back key into optional callbacks. MraidFullscreenRendererViewModel reads the markup from the
 * intent, wires those callbacks to its impressions, errors and events channels, and handles back,
 * pause and resume. A callback that is still null when its event happens drops that event.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Shows an MRAID creative's HTML in a WebView; a page that finishes loading is the impression. */
class MraidRenderer(context: Context, private val html: String) {
    var onAdClick: (() -> Unit)? = null
    var onDeepLinkClick: (() -> Unit)? = null
    var onImpression: (() -> Unit)? = null
    var onError: ((String) -> Unit)? = null
    var onEvent: ((MraidEvent) -> Unit)? = null

    val adView: WebView =
        WebView(context).apply {
            settings.javaScriptEnabled = true
            webViewClient = Client()
            // A focused WebView takes the back key before the activity does.
            setOnKeyListener { _, keyCode, event ->
                val back = keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
                // Returns true only on the back key's release, consuming it; the press and all
                // other keys return false and pass on.
                if (back) onEvent?.invoke(MraidBackPressedEvent)
                back
            }
        }

    fun start() {
        logEvent("start")
        // With a null base URL the page gets no web origin of its own.
        adView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    fun onOrientationChanged() {
        // Dispatches a DOM orientationchange event so listeners in the creative run.
        adView.evaluateJavascript("window.dispatchEvent(new Event('orientationchange'))", null)
    }

    private inner class Client : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            // Runs each time the WebView reports a finished page.
            onImpression?.invoke()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failed sub-resources such as images are ignored; only a failed main document reaches
            // onError.
            if (request.isForMainFrame) onError?.invoke(error.description.toString())
        }

        /** A link the creative opens is a click: a web link on the ad, any other scheme a deep link. */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val scheme = request.url.scheme
            if (scheme == "http" || scheme == "https") onAdClick?.invoke() else onDeepLinkClick?.invoke()
            // Returning true stops the WebView from following the link; a null scheme counts as a
            // deep link.
            return true
        }
    }

    companion object {
        @JvmStatic
        fun logEvent(event: String) {
            android.util.Log.d("A11/mraid", event)
        }
    }
}

/** Runs an MRAID creative for its screen: the impression, the errors, and what back, pause and resume do. */
class MraidFullscreenRendererViewModel(application: Application, intent: Intent) : FullscreenRendererViewModel<MraidEvent>(intent) {
    /**
     * Null when the intent has no markup extra; init then reports an error and wires no callbacks.
     */
    val renderer: MraidRenderer? = intent.getStringExtra(RendererSpec.EXTRA_MARKUP)?.let { MraidRenderer(application, it) }

    init {
        if (renderer == null) {
            errors.trySend("no MRAID markup in the intent")
        } else {
            renderer.onImpression = { impressions.trySend(Unit) }
            renderer.onError = { errors.trySend(it) }
            renderer.onEvent = { events.trySend(it) }
        }
    }

    fun onEvent(event: MraidEvent) {
        MraidRenderer.logEvent(event.javaClass.simpleName)
        when (event) {
            // A back press goes out on errors, with its own message.
            MraidBackPressedEvent -> errors.trySend("closed by the user")
            // With no renderer, pause and resume do nothing.
            MraidPausedEvent -> renderer?.adView?.onPause()
            MraidResumedEvent -> renderer?.adView?.onResume()
        }
    }

    fun onAdClick() {
        // Clicks are only logged here.
        MraidRenderer.logEvent("click")
    }

    fun onDeepLinkClick() {
        MraidRenderer.logEvent("deep link")
    }

    override fun onCleared() {
        // Destroys the WebView; the renderer must not be used after this.
        renderer?.adView?.destroy()
    }

    companion object {
        /**
         * The factory captures the intent, so each view model gets the Application and the
         * launching intent.
         */
        fun factory(intent: Intent) = FullscreenRendererViewModel.factory { MraidFullscreenRendererViewModel(it, intent) }
    }
}
