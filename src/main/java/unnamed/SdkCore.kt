package unnamed

import android.util.Log
import com.elvelin.sirius.A11AdsImpl

/** The settings that the app makes before init; init hands them to the live services. */
class PendingSettings {
    @JvmField var safeAreaMode: SafeAreaMode? = null

    @JvmField var childDirected: Boolean? = null

    @JvmField var doNotSell: Boolean? = null

    @JvmField var paidUser: Boolean? = null

    @JvmField var userId: String? = null

    @JvmField var userConsent: UserConsent? = null

    @JvmField var testAds: Boolean? = null

    /** Hands what was set to the live services; child-directed goes to init instead. */
    fun applyTo(services: AppServices) {
        safeAreaMode?.let { services.display.setSafeAreaMode(it) }
        doNotSell?.let { services.privacy.setDoNotSell(it) }
        userConsent?.let { services.privacy.setUserConsent(it) }
        paidUser?.let { services.user.setPaidUser(it) }
        userId?.let { services.user.setUserId(it) }
        testAds?.let { services.complianceSettings.testAds = it }
    }
}

class PrivacyApi(@JvmField val core: SdkCore)

class UserApi(@JvmField val core: SdkCore) {
    /** The app's installed packages, as the app gave them; kept here. */
    @Volatile
    var installedApps: List<String>? = null
        private set

    fun setInstalledApps(packageNames: List<String>?) {
        SdkCore.logCall("setInstalledApps(${packageNames?.size})")
        installedApps = packageNames
    }
}

/** The SDK's state as the bridge sees it: settings wait here until init, then go to the live SDK. */
class SdkCore {
    @JvmField val lock = Any()

    @JvmField @Volatile var initialized = false

    @JvmField @Volatile var ads: A11AdsImpl? = null

    @JvmField val pendingSettings = PendingSettings()

    @JvmField val privacy = PrivacyApi(this)

    @JvmField val userSettings = UserApi(this)

    companion object {
        /** Logs a call of the SDK's API while logging is on. */
        @JvmStatic
        fun logCall(call: String) {
            if (MediationSdk.loggingEnabled) Log.d("A11/api", call)
        }
    }
}

object MediationSdk {
    @JvmField val core = SdkCore()

    @Volatile
    var loggingEnabled = false
        private set

    fun startLogging() {
        loggingEnabled = true
    }

    fun stopLogging() {
        loggingEnabled = false
    }

    /** The live SDK's ad unit [adUnitId], or null before init or for an id the config lacks. */
    fun adUnit(adUnitId: String): AdUnit? = core.ads?.adUnitRegistry?.get(adUnitId)
}

object MapSizing {
    /** The capacity at which a HashMap holds [expectedSize] entries without resizing. */
    @JvmStatic
    fun mapCapacity(expectedSize: Int): Int = if (expectedSize < 3) expectedSize + 1 else (expectedSize / 0.75f + 1f).toInt()
}
