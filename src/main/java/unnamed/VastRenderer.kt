package unnamed

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Xml
import android.view.View
import android.widget.VideoView
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

/** Plays the media file that a VAST document names; its start is the impression. */
class VastPlayer(context: Context, mediaUrl: String?) {
    var onImpression: (() -> Unit)? = null
    var onError: ((String) -> Unit)? = null
    var onEvent: ((VastEvent) -> Unit)? = null

    /** The video view; null when the document names no media file. */
    val adView: VideoView? =
        mediaUrl?.let { url ->
            VideoView(context).apply {
                setVideoURI(Uri.parse(url))
                setOnPreparedListener {
                    start()
                    onImpression?.invoke()
                }
                setOnErrorListener { _, what, extra ->
                    onError?.invoke("media error $what/$extra")
                    true
                }
            }
        }

    /** The screen's close button: a tap closes the ad as back does. */
    var closeButton: View? = null
        set(value) {
            field = value
            value?.setOnClickListener { onEvent?.invoke(VastBackPressedEvent) }
        }

    fun pause() {
        adView?.pause()
    }

    fun resume() {
        adView?.start()
    }

    companion object {
        /** The first MediaFile URL of a VAST document, or null. */
        fun mediaUrl(vastXml: String): String? =
            runCatching {
                val parser = Xml.newPullParser()
                parser.setInput(StringReader(vastXml))
                var url: String? = null
                while (url == null && parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType == XmlPullParser.START_TAG && parser.name == "MediaFile") url = parser.nextText().trim()
                }
                url?.takeIf { it.isNotEmpty() }
            }.getOrNull()
    }
}

class VastRenderer(val player: VastPlayer)

/** Runs a VAST creative for its screen: the impression, the errors, and what back, pause and resume do. */
class VastFullscreenRendererViewModel(application: Application, intent: Intent) : FullscreenRendererViewModel<VastEvent>(intent) {
    val renderer: VastRenderer? =
        intent.getStringExtra(RendererSpec.EXTRA_MARKUP)?.let { VastRenderer(VastPlayer(application, VastPlayer.mediaUrl(it))) }

    init {
        renderer?.player?.let { player ->
            player.onImpression = { impressions.trySend(Unit) }
            player.onError = { errors.trySend(it) }
            player.onEvent = { events.trySend(it) }
        }
    }

    fun onEvent(event: VastEvent) {
        when (event) {
            VastBackPressedEvent -> errors.trySend("closed by the user")
            VastPausedEvent -> renderer?.player?.pause()
            VastResumedEvent -> renderer?.player?.resume()
        }
    }

    companion object {
        fun factory(intent: Intent) = FullscreenRendererViewModel.factory { VastFullscreenRendererViewModel(it, intent) }
    }
}
