/*
 * Holds the Runnables that carry out the Unity bridge's calls, and the helpers they share. Init
 * commands start the SDK at most once, store it in MediationSdk.core under its lock and report
 * readiness from the config flows. Load commands register the bridge-side ad object, run the ad
 * unit's call tree on the SDK scope and keep the winner in the unit. Show commands take a loaded
 * ad out of its unit or show a view ad. The remaining commands hide or destroy view ads, report
 * external losses or set test ads. Outcomes reach Unity as events through the bridge's dispatcher.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import com.elvelin.mediation.config.A11Config
import com.elvelin.mediation.unity.A11MediationUnityBridge
import com.elvelin.sirius.A11AdsImpl
import com.elvelin.sirius.core.json.SdkJson
import java.util.UUID
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/**
 * A getter, so the dispatcher is read from the bridge on each use instead of being captured once.
 */
private val dispatcher get() = A11MediationUnityBridge.dispatcher

/** Creates the SDK, hands it the pending settings and tells Unity once it is ready or has failed. */
private fun startSdk(context: Context, appKey: String, hostUrls: List<String>, configMode: () -> ConfigMode) {
    val core = MediationSdk.core
    if (core.initialized) {
        // A repeated init only logs a warning, and Unity gets no event for it.
        LoggerFactory.get(LogContext.DEFAULT, "init").warn("init() was called again; the SDK is initialized already")
        return
    }
    // The config mode is built inside the try. A static or seed config that can't be read
    // therefore reports INVALID_CONFIG and leaves the SDK uninitialized.
    val mode =
        try {
            configMode()
        } catch (e: Exception) {
            LoggerFactory.get(LogContext.DEFAULT, "init").error(e, "the config given to init() can't be read")
            dispatcher.sdkInitializationFailed(ErrorCode.INVALID_CONFIG)
            return
        }
    SdkGlobals.hostUrls = hostUrls
    val ads = A11AdsImpl()
    // The child-directed setting is read under the lock and passed to init, before the rest of the
    // pending settings are applied.
    ads.init(context, appKey, synchronized(core.lock) { core.pendingSettings.childDirected }, mode)
    // The pending settings, the ads instance and the initialized flag change together under the
    // lock. A command such as TestAdsCommand, which takes the same lock, therefore sees either the
    // pending path or the live SDK, never a mix.
    synchronized(core.lock) {
        core.pendingSettings.applyTo(ads.appServices)
        core.ads = ads
        core.initialized = true
    }
    val config = ads.configService as ConfigServiceImpl
    val scope = ads.appServices.holder.scope
    scope.launch {
        // A failure before any config is told at once; the SDK is ready once a config is in force.
        val first = merge(config.configHolder.config.filterNotNull(), config.outcomes.filterIsInstance<ConfigFailure>()).first()
        // After reporting a failure, the coroutine still waits for a config. Unity can therefore
        // get a failed event and, later, an initialized event from the same init.
        if (first is ConfigFailure) {
            dispatcher.sdkInitializationFailed(first.error.code.toErrorCode())
            config.configHolder.config.filterNotNull().first()
        }
        // The bridge flag is set before the initialized event is sent.
        A11MediationUnityBridge.sdkInitialized = true
        dispatcher.sdkInitialized()
    }
}

/**
 * Several config errors share one Unity code. BAD_REQUEST and INVALID_CONFIG both become
 * INVALID_CONFIG, and NO_NETWORK and FETCH_FAILED_IO both become NETWORK_ERROR.
 */
private fun ConfigErrorCode.toErrorCode() =
    when (this) {
        ConfigErrorCode.APP_KEY_MISMATCH -> ErrorCode.WRONG_APP_KEY
        ConfigErrorCode.BAD_REQUEST, ConfigErrorCode.INVALID_CONFIG -> ErrorCode.INVALID_CONFIG
        ConfigErrorCode.FETCH_TIMEOUT -> ErrorCode.TIMEOUT
        ConfigErrorCode.NO_NETWORK, ConfigErrorCode.FETCH_FAILED_IO -> ErrorCode.NETWORK_ERROR
    }

/**
 * The !! turns a JSON null into an exception. Called inside startSdk's config lambda, that
 * exception is caught like any parse error and reported as INVALID_CONFIG.
 */
private fun readConfig(json: String): A11Config = SdkJson.moshi.adapter(A11Config::class.java).fromJson(json)!!

/** Init with config hosts ([mode] 1) or with a static config ([mode] 0). */
class InitCommand private constructor(
    private val mode: Int,
    private val application: Application,
    private val appKey: String,
    private val hostUrls: List<String>,
    private val staticConfigJson: String?,
) : Runnable {
    /**
     * The hosts constructor leaves the static JSON null, and the static-config constructor leaves
     * the hosts empty.
     */
    constructor(mode: Int, application: Application, appKey: String, hostUrls: List<String>) :
        this(mode, application, appKey, hostUrls, null)

    constructor(mode: Int, application: Application, appKey: String, staticConfigJson: String) :
        this(mode, application, appKey, emptyList(), staticConfigJson)

    override fun run() {
        startSdk(application, appKey, hostUrls) {
            // Any mode other than 1 reads the static config. If none was given, the throw happens
            // inside startSdk's try and is reported as INVALID_CONFIG.
            if (mode == 1) ConfigModeRemote else ConfigModeOffline(readConfig(staticConfigJson!!))
        }
    }
}

/** Init with a seed config that serves until the hosts answer. */
class SeedConfigInitCommand(
    private val application: Application,
    private val appKey: String,
    private val seedConfigJson: String,
    private val hostUrls: List<String>,
    val flags: Int,
) : Runnable {
    override fun run() {
        // The seed config is handed over as ConfigModeWithDefault together with the hosts.
        startSdk(application, appKey, hostUrls) { ConfigModeWithDefault(readConfig(seedConfigJson)) }
    }
}

/** Loads an ad of [format] into the ad unit, and tells Unity how it went. */
private fun load(
    format: AdFormat,
    activity: Activity,
    adUnitId: String,
    params: Map<String, Map<String, Any?>>?,
    bannerSize: BannerSize? = null,
) {
    // Before init no SDK exists, so the load returns without sending any event.
    val ads = MediationSdk.core.ads ?: return
    val unit = ads.adUnitRegistry[adUnitId]
    val call = unit?.config?.adCall
    // A unit that is missing from the config in force, or that has no ad call, fails at once with
    // AD_UNIT_NOT_FOUND.
    if (call == null) {
        dispatcher.send(format, "LoadFailed", adUnitId, error = ErrorCode.AD_UNIT_NOT_FOUND)
        return
    }
    // For example, a unit with no timeout of its own gives 30 seconds. AdCallRunner applies that
    // to each adapter that has no load timeout of its own.
    val timeout = (unit.config.loadCallTimeoutSeconds ?: DEFAULT_LOAD_TIMEOUT_SECONDS).seconds
    val runner = AdCallRunner(ads.appServices.registry, activity, format, bannerSize, params, timeout)
    // The ad call runs on the SDK's supervisor scope on the main dispatcher, so the command
    // returns before the load finishes.
    ads.appServices.holder.scope.launch {
        try {
            val winner = runner.run(call)
            val adapter = winner.adapter
            // Revenue is reported only when the winning config has a price point or an expected
            // CPM. The valuation method's name is matched ignoring case. Otherwise the method is
            // FIXED when there is a price point and ESTIMATED when there isn't. For example,
            // "exact" gives EXACT, and no method with only an expected CPM gives ESTIMATED.
            val priced = adapter.pricePoint != null || adapter.expectedCPM != null
            val method =
                ValuationMethod.entries.firstOrNull { it.name.equals(adapter.valuationMethod, ignoreCase = true) }
                    ?: if (adapter.pricePoint != null) ValuationMethod.FIXED else ValuationMethod.ESTIMATED
            val info =
                AdInfo(
                    UUID.randomUUID().toString(), adapter.adAdapterId, winner.ad.network, winner.ad.placementId,
                    if (priced) AdRevenue(winner.price, "USD", method) else null, winner.ad.extraParameters,
                )
            // The ad is stored under its acSDKId, which AdUnit.pick matches against QualityFirst's
            // priority networks.
            val loaded = LoadedAd(info, winner.ad, winner.price, adapter.acSDKId)
            unit.add(loaded)
            dispatcher.send(format, "Loaded", adUnitId, info)
            report("ad-loaded", adUnitId, loaded)
        } catch (e: AdLoadException) {
            LoggerFactory.get(LogContext.DEFAULT, "load").warn("$adUnitId: ${e.code} ${e.message}")
            dispatcher.send(format, "LoadFailed", adUnitId, error = e.code)
            report("ad-load-failed", adUnitId, null, e.code.name)
        }
    }
}

private const val DEFAULT_LOAD_TIMEOUT_SECONDS = 30

/** Loads an interstitial ([kind] 1) or a rewarded ad ([kind] 0). */
class FullscreenLoadCommand(
    private val kind: Int,
    private val activity: Activity,
    private val adUnitId: String,
    private val params: Map<String, Map<String, Any?>>?,
) : Runnable {
    override fun run() {
        // A kind of 1 means interstitial, and any other value means rewarded.
        val format = if (kind == 1) AdFormat.INTERSTITIAL else AdFormat.REWARDED
        // When the bridge rejects the call because the SDK is not initialized, the command stops
        // before registering or loading anything.
        if (A11MediationUnityBridge.rejectIfNotInitialized(dispatcher.eventName(format, "LoadFailed"), adUnitId)) return
        // The bridge-side ad object is created once per ad unit id and reused by later loads.
        // ShowCommand looks it up before it takes an ad from the unit.
        if (kind == 1) {
            A11MediationUnityBridge.interstitialAds.computeIfAbsent(adUnitId) { InterstitialAd(it) }
        } else {
            A11MediationUnityBridge.rewardedAds.computeIfAbsent(adUnitId) { RewardedAd(it) }
        }
        load(format, activity, adUnitId, params)
    }
}

class BannerLoadCommand(
    private val adUnitId: String,
    private val bannerSize: BannerSize,
    private val position: Int,
    private val activity: Activity,
    private val params: Map<String, Map<String, Any?>>?,
) : Runnable {
    override fun run() {
        if (A11MediationUnityBridge.rejectIfNotInitialized(dispatcher.eventName(AdFormat.BANNER, "LoadFailed"), adUnitId)) return
        val banner = A11MediationUnityBridge.bannerAds.computeIfAbsent(adUnitId) { BannerAd(it, bannerSize, position) }
        // An existing banner keeps its object but takes this call's size and position.
        banner.size = bannerSize
        banner.position = position
        load(AdFormat.BANNER, activity, adUnitId, params, bannerSize)
    }
}

class MrecLoadCommand(
    private val position: Int,
    private val activity: Activity,
    private val adUnitId: String,
    private val params: Map<String, Map<String, Any?>>?,
) : Runnable {
    override fun run() {
        if (A11MediationUnityBridge.rejectIfNotInitialized(dispatcher.eventName(AdFormat.MREC, "LoadFailed"), adUnitId)) return
        // An existing MREC keeps its object but takes this call's position.
        A11MediationUnityBridge.mrecAds.computeIfAbsent(adUnitId) { MrecAd(it, position) }.position = position
        load(AdFormat.MREC, activity, adUnitId, params)
    }
}

/** Shows an interstitial ([kind] 3), a rewarded ad (2), a banner (0) or an MREC (1). */
class ShowCommand(
    private val adUnitId: String,
    private val activity: Activity,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // Kinds 0 and 1 show view ads. Any other value is full-screen: 3 is interstitial and every
        // other value is rewarded.
        when (kind) {
            0 -> showView(AdFormat.BANNER, A11MediationUnityBridge.bannerAds[adUnitId])
            1 -> showView(AdFormat.MREC, A11MediationUnityBridge.mrecAds[adUnitId])
            else -> {
                val format = if (kind == 3) AdFormat.INTERSTITIAL else AdFormat.REWARDED
                val held = if (kind == 3) A11MediationUnityBridge.interstitialAds[adUnitId] else A11MediationUnityBridge.rewardedAds[adUnitId]
                // An ad is taken from the unit only when the bridge holds a matching full-screen
                // object. Taking removes the ad from the unit, so it can't be taken again.
                val loaded = held?.let { MediationSdk.adUnit(adUnitId)?.take() }
                if (loaded == null) {
                    dispatcher.send(format, "DisplayFailed", adUnitId, error = ErrorCode.NOT_LOADED)
                    return
                }
                // This ad's display events go to AdEvents, together with its format, unit id and
                // loaded ad.
                loaded.ad.show(activity, AdEvents(format, adUnitId, loaded))
            }
        }
    }

    private fun showView(format: AdFormat, ad: ViewAd?) {
        // Without a bridge-side view ad for this id, the show fails with NOT_LOADED.
        if (ad == null) {
            dispatcher.send(format, "DisplayFailed", adUnitId, error = ErrorCode.NOT_LOADED)
        } else {
            ad.show(activity)
        }
    }
}

/** Destroys a banner ([op] 0), hides it (1), destroys an MREC (2) or hides it (3). */
class BannerCommand(private val adUnitId: String, private val op: Int) : Runnable {
    override fun run() {
        // Destroying also removes the bridge-side object, while hiding keeps it for a later show.
        // Unknown ids and other op values do nothing.
        when (op) {
            0 -> A11MediationUnityBridge.bannerAds.remove(adUnitId)?.destroy()
            1 -> A11MediationUnityBridge.bannerAds[adUnitId]?.hide()
            2 -> A11MediationUnityBridge.mrecAds.remove(adUnitId)?.destroy()
            3 -> A11MediationUnityBridge.mrecAds[adUnitId]?.hide()
        }
    }
}

/** Tells the ad unit's loaded ad that it lost to an ad from outside the SDK, at [price] when known. */
class NotifyLossCommand(
    private val adUnitId: String,
    private val hasPrice: Boolean,
    private val price: Double,
) : Runnable {
    override fun run() {
        // The loss is reported against the ad the retriever would pick now, without taking it out
        // of the unit. With no such ad, nothing happens.
        val loaded = MediationSdk.adUnit(adUnitId)?.pick() ?: return
        // When hasPrice is false the given price is ignored, so the log and the report carry null.
        val externalPrice = if (hasPrice) price else null
        LoggerFactory.get(LogContext.DEFAULT, "loss").info("$adUnitId: ${loaded.info.sdkAdapter} lost to an external ad at $externalPrice")
        report("ad-external-loss", adUnitId, loaded, externalPrice = externalPrice)
    }
}

/** Turns test ads on or off, now or, before init, when init comes. */
class TestAdsCommand(private val enabled: Boolean, val flags: Int) : Runnable {
    override fun run() {
        val core = MediationSdk.core
        // This runs under the core lock, so choosing between live and pending settings can't
        // interleave with startSdk's hand-over of pending settings.
        synchronized(core.lock) {
            SdkCore.logCall("setTestAds($enabled)")
            val ads = core.ads
            if (core.initialized && ads != null) {
                ads.appServices.complianceSettings.testAds = enabled
            } else {
                core.pendingSettings.testAds = enabled
            }
        }
    }
}
