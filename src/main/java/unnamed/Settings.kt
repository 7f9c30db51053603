package unnamed

/** Regulation that a consent is given under. */
enum class Jurisdiction {
    GDPR,
    LGPD,
}

/** A network's id in consent records. */
data class VendorId(val id: String)

/** The user's consent per vendor, under a jurisdiction. */
data class UserConsent(val jurisdiction: Jurisdiction, val consents: Map<VendorId, Boolean>)

/** Child-directed treatment and test ads, which adapters pass on to their networks. */
class ComplianceSettings {
    @Volatile
    var childDirected: Boolean? = null
        private set

    @Volatile
    var testAds: Boolean = false

    fun setChildDirected(childDirected: Boolean?) {
        this.childDirected = childDirected
    }
}

class PrivacySettings {
    @Volatile
    var doNotSell: Boolean? = null
        private set

    @Volatile
    var userConsent: UserConsent? = null
        private set

    fun setDoNotSell(doNotSell: Boolean) {
        this.doNotSell = doNotSell
    }

    fun setUserConsent(userConsent: UserConsent) {
        this.userConsent = userConsent
    }

    /** The consent recorded for [vendor], or null when none was given. */
    fun consentFor(vendor: Vendor): Boolean? = userConsent?.consents?.get(VendorId(vendor.id))
}

class UserSettings {
    @Volatile
    var userId: String? = null
        private set

    @Volatile
    var paidUser: Boolean? = null
        private set

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun setPaidUser(paidUser: Boolean?) {
        this.paidUser = paidUser
    }
}

data class SafeInsets(val left: Int, val top: Int, val right: Int, val bottom: Int)

data class WindowSize(val width: Int, val height: Int)

/** The part of the window that ads may use: the insets to keep clear, in the window's size when known. */
data class SafeAreaMode(val insets: SafeInsets, val window: WindowSize?)

class DisplaySettings {
    @Volatile
    var safeAreaMode: SafeAreaMode? = null
        private set

    fun setSafeAreaMode(mode: SafeAreaMode) {
        safeAreaMode = mode
    }
}

/** The networks that the SDK knows, with their consent ids. */
enum class Vendor(@JvmField val id: String) {
    APPLOVIN("applovin"),
}
