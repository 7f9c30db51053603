/*
 * Connects the AppLovin SDK to the mediation layer. The module initializes the MAX debug tool when
 * it is registered. The adapter initializes AppLovin once with the key from the adapter config's
 * placements. It turns each AdRequest into an AppLovin load whose callback resumes a suspended
 * coroutine, and wraps the loaded ad so that its show callbacks reach the SDK's AdEventListener.
 * Privacy, compliance and debug settings are pushed to AppLovin before initialization and again
 * before every load.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import com.elvelin.sirius.adapters.applovin.placements.AppLovinPlacementData
import com.elvelin.sirius.adapters.applovin.tool.AppLovinMaxTestTool
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** The AppLovin network's part beside its adapter: the MAX debug tool. */
class AppLovinAdapterModule : AdapterModule {
    override val debugTool = AppLovinMaxTestTool()

    override fun init(context: Context) {
        debugTool.init(context)
    }
}

/**
 * Reads an adapter config's placements (p), keyed by the property names: booleans as "true" or "false",
 * adUnitIds comma-separated. Null when a key is missing or a boolean is neither.
 */
fun AppLovinPlacementData.Companion.fromPlacements(placements: Map<String, String>?): AppLovinPlacementData? {
    // Any missing key or invalid boolean makes the whole function return null through the early
    // returns inside the arguments. For example, caching "TRUE" fails, because
    // toBooleanStrictOrNull accepts only lowercase "true" and "false". An adUnitIds value of " a,
    // ,b " gives [a, b].
    val p = placements ?: return null
    return AppLovinPlacementData(
        zoneId = p["zoneId"] ?: return null,
        sdkKey = p["sdkKey"] ?: return null,
        caching = p["caching"]?.toBooleanStrictOrNull() ?: return null,
        isAutoRetryEnabled = p["isAutoRetryEnabled"]?.toBooleanStrictOrNull() ?: return null,
        adUnitIds = p["adUnitIds"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: return null,
    )
}

/** Loads and shows AppLovin ads; the SDK key and ad unit ids come from the adapter config's placements as AppLovinPlacementData. */
class AppLovinAdapter(private val adSdk: AdSdk) : AdAdapter {
    override val networkId = "applovin"

    override fun ensureInitialized(context: Context, config: AdAdapterConfig) {
        val sdk = AppLovinSdk.getInstance(context)
        // An SDK that is already initialized is left as it is, so a later config's key never
        // re-initializes it. A config whose placements don't parse skips initialization silently.
        if (!sdk.isInitialized) {
            val placement = AppLovinPlacementData.fromPlacements(config.acPlacements) ?: return
            applySettings(sdk)
            sdk.initialize(placement.sdkKey)
        }
    }

    override suspend fun load(request: AdRequest): NetworkAd {
        val sdk = AppLovinSdk.getInstance(request.activity)
        // Only the first ad unit id is used. A missing one fails with INVALID_CONFIG before any
        // network call.
        val adUnitId =
            AppLovinPlacementData.fromPlacements(request.config.acPlacements)?.adUnitIds?.firstOrNull()
                ?: throw AdLoadException(ErrorCode.INVALID_CONFIG, "${request.config.adAdapterId} has no AppLovin ad unit id")
        // Consent, do-not-sell, child-directed treatment and test mode reach the network before each load.
        applySettings(sdk)
        val (width, height) = sizeDp(request)
        // The cancellable suspension lets AdCallRunner's withTimeout abandon the wait. Callbacks
        // that arrive afterwards are handled by the isActive checks.
        return suspendCancellableCoroutine { continuation ->
            sdk.loadAd(
                adUnitId, request.format.name, width, height, request.customParameters,
                object : AppLovinAdLoadListener {
                    override fun onAdLoaded(ad: AppLovinAd) {
                        // A fill that arrives after the caller has given up is destroyed, so it is
                        // not left behind.
                        if (continuation.isActive) continuation.resume(AppLovinNetworkAd(ad)) else ad.destroy()
                    }

                    override fun onAdLoadFailed(errorCode: Int, message: String) {
                        // Only AppLovin's no-fill code maps to NO_FILL, and every other failure
                        // becomes NETWORK_ERROR. A failure that arrives after cancellation is
                        // dropped.
                        val code = if (errorCode == NO_FILL) ErrorCode.NO_FILL else ErrorCode.NETWORK_ERROR
                        if (continuation.isActive) continuation.resumeWithException(AdLoadException(code, "AppLovin: $message"))
                    }
                },
            )
        }
    }

    /**
     * A null consent, do-not-sell or child-directed value leaves AppLovin's own setting untouched.
     * Test mode, verbose logging and the creative debugger are set every time. Test mode is on
     * when either the compliance setting or the test environment flag asks for it.
     */
    private fun applySettings(sdk: AppLovinSdk) {
        adSdk.privacy.consentFor(Vendor.APPLOVIN)?.let { AppLovinPrivacySettings.setHasUserConsent(it) }
        adSdk.privacy.doNotSell?.let { AppLovinPrivacySettings.setDoNotSell(it) }
        adSdk.complianceSettings.childDirected?.let { AppLovinPrivacySettings.setIsAgeRestrictedUser(it) }
        sdk.settings.setTestMode(adSdk.complianceSettings.testAds || DebugFlags.testEnvironment)
        sdk.settings.setVerboseLogging(DebugFlags.verboseLogging)
        sdk.settings.setCreativeDebuggerEnabled(DebugFlags.creativeDebugger)
    }

    /** The size in dp to load a banner or MREC at; a width of 0 takes the full width. */
    private fun sizeDp(request: AdRequest): Pair<Int, Int> =
        when (request.format) {
            // An MREC is fixed at 300 x 250, and full-screen formats pass 0 x 0.
            AdFormat.MREC -> 300 to 250
            // Adaptive banners load at height 50, and inline ones at their max height or 50. A
            // missing width becomes 0, meaning full width. StandardBannerSize or no size at all
            // falls to the else branch, giving 320 x 50.
            AdFormat.BANNER ->
                when (val size = request.bannerSize) {
                    is AdaptiveBannerSize -> (size.width ?: 0) to 50
                    is InlineBannerSize -> (size.width ?: 0) to (size.maxHeight ?: 50)
                    else -> 320 to 50
                }
            else -> 0 to 0
        }

    /**
     * The network, placement id and extras are read once when the wrapper is built, while the view
     * is read from the AppLovin ad on each access.
     */
    private class AppLovinNetworkAd(private val ad: AppLovinAd) : NetworkAd {
        override val network: String = ad.networkName
        override val placementId: String = ad.adUnitId
        override val extraParameters: Map<String, Any?> = ad.extraParameters
        override val view: View? get() = ad.view

        /**
         * Each AppLovin display callback is forwarded one for one to the SDK's listener.
         */
        override fun show(activity: Activity, listener: AdEventListener) {
            ad.show(
                activity,
                object : AppLovinAdListener {
                    override fun onAdDisplayed(ad: AppLovinAd) = listener.onDisplayed()

                    override fun onAdDisplayFailed(ad: AppLovinAd, message: String) = listener.onDisplayFailed(message)

                    override fun onAdClicked(ad: AppLovinAd) = listener.onClicked()

                    override fun onAdHidden(ad: AppLovinAd) = listener.onHidden()

                    override fun onAdRevenuePaid(ad: AppLovinAd) = listener.onRevenuePaid()

                    override fun onUserRewarded(ad: AppLovinAd) = listener.onRewarded()
                },
            )
        }

        override fun destroy() = ad.destroy()
    }

    private companion object {
        /**
         * The AppLovin load error code that is treated as no fill.
         */
        const val NO_FILL = 204
    }
}
