package unnamed

import android.app.Activity
import android.view.View
import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import java.math.BigDecimal

/** Why a load or show failed; Unity gets the name in PascalCase. */
enum class ErrorCode {
    NO_FILL,
    TIMEOUT,
    AD_UNIT_NOT_FOUND,
    ADAPTER_NOT_FOUND,
    NOT_LOADED,
    DISPLAY_FAILED,
    WRONG_APP_KEY,
    INVALID_CONFIG,
    NETWORK_ERROR,
}

/** The ad formats, named as Unity's events name them. */
enum class AdFormat(val eventName: String) {
    INTERSTITIAL("Interstitial"),
    REWARDED("Rewarded"),
    BANNER("Banner"),
    MREC("Mrec"),
}

/** How a revenue amount was valued (an adapter config's vM). */
enum class ValuationMethod {
    FIXED,
    ESTIMATED,
    EXACT,
}

class AdRevenue(
    @JvmField val amount: BigDecimal,
    @JvmField val currency: String?,
    @JvmField val valuationMethod: ValuationMethod,
)

/** What Unity learns of a loaded ad. */
class AdInfo(
    @JvmField val adCallId: String,
    @JvmField val sdkAdapter: String,
    @JvmField val network: String?,
    @JvmField val sdkPlacementId: String?,
    @JvmField val revenue: AdRevenue?,
    @JvmField val extraParameters: Map<String, Any?>?,
)

sealed interface BannerSize

/** The full width given (or the screen's), with the height the network picks. */
class AdaptiveBannerSize(val width: Int?) : BannerSize

/** The width given and a height up to maxHeight. */
class InlineBannerSize(val width: Int?, val maxHeight: Int?) : BannerSize

/** 320 x 50 dp. */
object StandardBannerSize : BannerSize

class AdLoadException(val code: ErrorCode, message: String) : Exception(message)

/** One load asked of an adapter. */
class AdRequest(
    val activity: Activity,
    val format: AdFormat,
    val config: AdAdapterConfig,
    val bannerSize: BannerSize?,
    /** The custom parameters of the adapter's network namespace. */
    val customParameters: Map<String, Any?>?,
)

/** What happens to an ad while it is shown. */
interface AdEventListener {
    fun onDisplayed()

    fun onDisplayFailed(message: String)

    fun onClicked()

    fun onHidden()

    fun onRevenuePaid()

    fun onRewarded()
}

/** An ad that a network filled. */
interface NetworkAd {
    /** The network that filled it. */
    val network: String?
    val placementId: String?
    val extraParameters: Map<String, Any?>?

    /** The view of a banner or MREC; null for a full-screen ad. */
    val view: View?

    /** Shows a full-screen ad, or starts reporting a banner's view, to [listener]. */
    fun show(activity: Activity, listener: AdEventListener)

    fun destroy()
}
