package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elvelin.mediation.unity.A11MediationUnityBridge

/** Answers for an ad unit's loaded ads: the one its retriever would show. */
class AdController(private val adUnitId: String) {
    fun loadedAd(): AdInfo? = MediationSdk.adUnit(adUnitId)?.pick()?.info
}

/** An ad unit as the bridge holds it, per format. */
abstract class FormatAd(val adUnitId: String, val format: AdFormat) {
    private val controller = AdController(adUnitId)

    fun controller(): AdController = controller
}

class InterstitialAd(adUnitId: String) : FormatAd(adUnitId, AdFormat.INTERSTITIAL)

class RewardedAd(adUnitId: String) : FormatAd(adUnitId, AdFormat.REWARDED)

/**
 * A banner or MREC: its view goes into the Unity activity's content at [position], a cell of a 3 x 3
 * grid (0 top left ... 8 bottom right), inside the safe area.
 */
abstract class ViewAd(adUnitId: String, format: AdFormat, @Volatile var position: Int) : FormatAd(adUnitId, format) {
    private var shown: LoadedAd? = null

    /** Puts the next loaded ad on screen, or shows the one that is there again. */
    fun show(activity: Activity) {
        val current = shown
        if (current != null) {
            current.ad.view?.visibility = View.VISIBLE
            return
        }
        val next = MediationSdk.adUnit(adUnitId)?.take()
        val view = next?.ad?.view
        if (next == null || view == null) {
            A11MediationUnityBridge.dispatcher.send(format, "DisplayFailed", adUnitId, error = ErrorCode.NOT_LOADED)
            return
        }
        A11MediationUnityBridge.ensureSafeAreaFeed(activity)
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        view.removeFromParent()
        content.addView(view, placement(view))
        shown = next
        next.ad.show(activity, AdEvents(format, adUnitId, next))
    }

    /** Takes the view off screen; the ad stays. */
    fun hide() {
        shown?.ad?.view?.visibility = View.GONE
    }

    /** Removes the view and forgets the ad and the ad unit's other loaded ads. */
    fun destroy() {
        shown?.let { loaded ->
            loaded.ad.view?.removeFromParent()
            loaded.ad.destroy()
        }
        shown = null
        MediationSdk.adUnit(adUnitId)?.clear()
    }

    private fun placement(view: View): FrameLayout.LayoutParams {
        val size = view.layoutParams
        val params = FrameLayout.LayoutParams(size?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT, size?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        val vertical = when (position / 3) { 0 -> Gravity.TOP; 1 -> Gravity.CENTER_VERTICAL; else -> Gravity.BOTTOM }
        val horizontal = when (position % 3) { 0 -> Gravity.LEFT; 1 -> Gravity.CENTER_HORIZONTAL; else -> Gravity.RIGHT }
        params.gravity = vertical or horizontal
        MediationSdk.core.ads?.appServices?.display?.safeAreaMode?.insets?.let { params.setMargins(it.left, it.top, it.right, it.bottom) }
        return params
    }
}

class BannerAd(adUnitId: String, @Volatile var size: BannerSize, position: Int) : ViewAd(adUnitId, AdFormat.BANNER, position)

class MrecAd(adUnitId: String, position: Int) : ViewAd(adUnitId, AdFormat.MREC, position)

/** Sends a shown ad's events to Unity and telemetry. */
class AdEvents(private val format: AdFormat, private val adUnitId: String, private val loaded: LoadedAd) : AdEventListener {
    private val dispatcher = A11MediationUnityBridge.dispatcher

    private fun send(event: String, telemetryId: String? = null, error: ErrorCode? = null) {
        dispatcher.send(format, event, adUnitId, loaded.info, error)
        if (telemetryId != null) report(telemetryId, adUnitId, loaded)
    }

    override fun onDisplayed() = send("Displayed", "ad-displayed")

    override fun onDisplayFailed(message: String) = send("DisplayFailed", "ad-display-failed", ErrorCode.DISPLAY_FAILED)

    override fun onClicked() = send("Clicked", "ad-clicked")

    override fun onHidden() = send("Hidden", "ad-hidden")

    override fun onRevenuePaid() = send("RevenuePaid", "ad-revenue")

    override fun onRewarded() = send("ReceivedReward")
}

/** Sends an ad event to telemetry, with the ad's price when there is one. */
internal fun report(eventId: String, adUnitId: String, loaded: LoadedAd?, failReason: String? = null, externalPrice: Double? = null) {
    val telemetry = MediationSdk.core.ads?.telemetryService ?: return
    val revenue = loaded?.info?.revenue
    telemetry.reportAdEvent(
        eventId, adUnitId, loaded?.info?.network, loaded?.info?.sdkAdapter, failReason,
        revenue?.amount?.toDouble(), revenue?.currency, revenue?.valuationMethod?.name, externalPrice,
    )
}
