/*
 * Drives the SDK's settings through the Unity bridge. Values set before initialize are kept in
 * core.pendingSettings and carried into appServices at init. Values set after init go to the
 * services, and pendingSettings keeps the old values. The second test checks how consent JSON is
 * parsed and normalized. It also checks that the privacy and test flags reach the AppLovin SDK by
 * the time a rewarded ad loads. BridgeFixture supplies the activity, the initialize step and a
 * wait for a named Unity event.
 */
package unnamed

import android.graphics.Rect
import android.widget.FrameLayout
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.elvelin.mediation.unity.A11MediationUnityBridge
import com.elvelin.mediation.unity.BridgeFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    private val unity = BridgeFixture()
    /**
     * Read once, at construction, from MediationSdk.
     */
    private val core = MediationSdk.core

    @After
    fun tearDown() = unity.stop()

    private fun consent(json: String) = A11MediationUnityBridge.setUserConsent(json)

    @Test
    fun settingsWaitBeforeInitAndGoLiveAfterIt() {
        A11MediationUnityBridge.setUserId("before")
        val content = unity.activity.findViewById<FrameLayout>(android.R.id.content)!!
        // The Rect's four values become the SafeInsets in the same order, left to bottom.
        A11MediationUnityBridge.feedSafeArea(content, Rect(1, 2, 3, 4))
        assertEquals("before", core.pendingSettings.userId)
        assertEquals(SafeInsets(1, 2, 3, 4), core.pendingSettings.safeAreaMode!!.insets)

        unity.initialize()
        val services = core.ads!!.appServices
        // Init carried the pending user id into the user service.
        assertEquals("before", services.user.userId)
        A11MediationUnityBridge.setUserId("after")
        A11MediationUnityBridge.setIsPaidUser(false, true)
        A11MediationUnityBridge.setChildDirected(true)
        A11MediationUnityBridge.setInstalledApps("""{"values":["a.b","c.d"]}""")
        A11MediationUnityBridge.feedSafeArea(content, Rect(5, 6, 7, 8))
        assertEquals("after", services.user.userId)
        // A change after init reaches the services only; pendingSettings keeps "before".
        assertEquals("before", core.pendingSettings.userId)
        // With these arguments after init, paidUser stays null.
        assertNull(services.user.paidUser)
        // Child-directed treatment can only be set before init.
        assertNull(services.complianceSettings.childDirected)
        // The "values" array of the JSON becomes the installed-app list, in order.
        assertEquals(listOf("a.b", "c.d"), core.userSettings.installedApps)
        assertEquals(SafeInsets(5, 6, 7, 8), services.display.safeAreaMode!!.insets)
    }

    @Test
    fun consentPayloadsAreParsedAndReachTheNetworkBeforeALoad() {
        // None of these sets consent: the text is not JSON, the keys have no values, and "nobody"
        // is no known vendor.
        consent("not json")
        consent("""{"keys":["AppLovin"]}""")
        consent("""{"keys":["nobody"],"values":[true]}""")
        assertNull(core.pendingSettings.userConsent)

        // "app-lovin" is normalized to vendor "applovin", and "nobody" is dropped. "extra" has no
        // matching value and is ignored. "lgpd" reads as LGPD.
        consent("""{"keys":["app-lovin","nobody","extra"],"values":[true,true],"jurisdiction":"lgpd"}""")
        assertEquals(UserConsent(Jurisdiction.LGPD, mapOf(VendorId("applovin") to true)), core.pendingSettings.userConsent)
        // "APPLOVIN" also matches, a non-boolean value reads as false, and a payload without a
        // jurisdiction gets GDPR; the whole earlier consent is replaced.
        consent("""{"keys":["APPLOVIN"],"values":["yes"]}""")
        assertEquals(UserConsent(Jurisdiction.GDPR, mapOf(VendorId("applovin") to false)), core.pendingSettings.userConsent)

        // Set before init, so they go through the pending settings.
        A11MediationUnityBridge.setDoNotSell(true)
        A11MediationUnityBridge.setChildDirected(true)
        A11MediationUnityBridge.setTestAds(true)
        unity.initialize()
        // Consent is set after init but before the load that the checks below depend on.
        consent("""{"keys":["AppLovin"],"values":[true],"jurisdiction":"GDPR"}""")
        A11MediationUnityBridge.loadRewarded("rewarded-main")
        unity.await("OnRewardedLoadedEvent", "rewarded-main")
        // Child-directed treatment shows up in the SDK as an age-restricted user.
        assertTrue(AppLovinPrivacySettings.hasUserConsent())
        assertTrue(AppLovinPrivacySettings.isDoNotSell())
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser())
        assertTrue(AppLovinSdk.getInstance(unity.activity).settings.isTestMode)
    }
}
