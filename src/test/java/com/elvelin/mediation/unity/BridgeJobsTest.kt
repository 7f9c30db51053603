/*
 * Drives A11MediationUnityBridge end to end, as a Unity game would, through its static calls. The
 * BridgeFixture records each event the bridge sends back and tears the runtime down after every
 * test. The tests cover initialization in remote, seed and static forms, and the loading and
 * showing of interstitial, rewarded, banner and MREC ads. They also cover event payload fields,
 * custom parameters, and the printed output used when no callback is set. Most tests call
 * initialize first, and shown ads are driven by clicking views in Robolectric's latest dialog or
 * in the activity's content frame.
 */
package com.elvelin.mediation.unity

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.MediationSdk
import unnamed.SafeAreaFeedView

@RunWith(RobolectricTestRunner::class)
class BridgeJobsTest {
    private val unity = BridgeFixture()

    @After
    fun tearDown() = unity.stop()

    /**
     * Read this only after initialize: core.ads is null until then, and the !! would throw.
     */
    private val services get() = MediationSdk.core.ads!!.appServices

    @Test
    fun initializeAppliesThePendingSettingsAndTellsUnityOnce() {
        // Settings made before initialize are held and applied when the SDK comes up, as the
        // assertions below check.
        A11MediationUnityBridge.setChildDirected(true)
        A11MediationUnityBridge.setDoNotSell(true)
        A11MediationUnityBridge.setUserId("player-1")
        // After setIsPaidUser(true, false) the user reads as not paid, and the assertion pins that
        // outcome.
        A11MediationUnityBridge.setIsPaidUser(true, false)
        A11MediationUnityBridge.setTestAds(true)
        unity.initialize()
        assertTrue(A11MediationUnityBridge.sdkInitialized)
        assertEquals(true, services.complianceSettings.childDirected)
        assertEquals(true, services.privacy.doNotSell)
        assertEquals("player-1", services.user.userId)
        assertEquals(false, services.user.paidUser)
        assertTrue(services.complianceSettings.testAds)
        // Counting events, rather than finding one, catches a second OnSdkInitializedEvent.
        assertEquals(1, unity.events.count { it.first == "OnSdkInitializedEvent" })
    }

    @Test
    fun anEventKeepsItsErrorCodeBesideItsMessage() {
        // sendEvent works without initialize: the raw code NO_FILL becomes NoFill in "error", and
        // the text goes separately in "errorMessage".
        A11MediationUnityBridge.sendEvent("OnInterstitialLoadFailedEvent", "inter-main", null, "NO_FILL", "no ad in stock", false)
        val event = unity.find("OnInterstitialLoadFailedEvent", "inter-main")!!
        assertEquals("NoFill", event.getString("error"))
        assertEquals("no ad in stock", event.getString("errorMessage"))
    }

    @Test
    fun initializeWithAnUnknownAppKeyOrABrokenStaticConfigFails() {
        // An unknown key is reported as WrongAppKey.
        A11MediationUnityBridge.initialize("no-such-key", unity.hosts(unity.runtime.host))
        assertEquals("WrongAppKey", unity.await("OnSdkInitializationFailedEvent").getString("error"))
        // Resetting initialized and dropping old events lets the second attempt start fresh, so
        // await cannot match the first failure.
        MediationSdk.core.initialized = false
        unity.events.clear()
        // Here "aUs" holds a number where the seed config below holds a list, which is reported as
        // InvalidConfig.
        A11MediationUnityBridge.initializeWithStaticConfig("demo-app-key", "{\"aUs\": 5}")
        assertEquals("InvalidConfig", unity.await("OnSdkInitializationFailedEvent").getString("error"))
    }

    @Test
    fun seedAndStaticConfigsInitialize() {
        val seed = """{"aUs":[{"i":"seed-unit","aC":{"t":"AA","aA":{"aAI":"s","nI":"applovin","p":{"adUnitIds":"s"}}}}]}"""
        // With only deadHost given, the registry ends up holding just the seed's one unit.
        A11MediationUnityBridge.initializeWithSeedConfig("demo-app-key", seed, unity.hosts(unity.runtime.deadHost))
        unity.await("OnSdkInitializedEvent")
        assertEquals(setOf("seed-unit"), MediationSdk.core.ads!!.adUnitRegistry.ids)
    }

    @Test
    fun interstitialLoadsTheBestPricedFillAndShows() {
        A11MediationUnityBridge.loadInterstitial("inter-main")
        // Loading before initialize reports MissingConfig instead of throwing.
        assertEquals("MissingConfig", unity.await("OnInterstitialLoadFailedEvent", "inter-main").getString("error"))
        unity.initialize()

        A11MediationUnityBridge.loadInterstitial("inter-main")
        val loaded = unity.await("OnInterstitialLoadedEvent", "inter-main")
        // The loaded event carries the winning fill's details: max-inter-high wins, with revenue
        // 3.4 and a Fixed valuation.
        assertEquals("max-inter-high", loaded.getString("sdkAdapter"))
        assertEquals("AppLovin", loaded.getString("network"))
        assertEquals("max-inter-high", loaded.getString("sdkPlacementId"))
        assertEquals(3.4, loaded.getDouble("revenue"), 0.0)
        assertEquals("Fixed", loaded.getString("valuationMethod"))
        // getBestLoadedAd returns JSON for the same ad that the loaded event described, matched by
        // adCallId.
        assertEquals(loaded.getString("adCallId"), JSONObject(A11MediationUnityBridge.getBestLoadedAd("inter-main")!!).getString("adCallId"))

        A11MediationUnityBridge.showInterstitial("inter-main")
        unity.await("OnInterstitialDisplayedEvent", "inter-main")
        unity.await("OnInterstitialRevenuePaidEvent", "inter-main")
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // The interstitial is a dialog whose content root holds the creative at index 0 and a
        // close button at index 1.
        val root = dialog.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout
        root.getChildAt(0).performClick()
        unity.await("OnInterstitialClickedEvent", "inter-main")
        (root.getChildAt(1) as Button).performClick()
        unity.await("OnInterstitialHiddenEvent", "inter-main")
        // Once hidden, the ad is used up: nothing is loaded, and a second show fails with
        // NotLoaded.
        assertNull(A11MediationUnityBridge.getBestLoadedAd("inter-main"))

        A11MediationUnityBridge.showInterstitial("inter-main")
        assertEquals("NotLoaded", unity.await("OnInterstitialDisplayFailedEvent", "inter-main").getString("error"))
    }

    @Test
    fun rewardedRewardsAndLoadFailuresAreReported() {
        unity.initialize()
        A11MediationUnityBridge.loadRewarded("rewarded-main")
        assertEquals("Estimated", unity.await("OnRewardedLoadedEvent", "rewarded-main").getString("valuationMethod"))
        A11MediationUnityBridge.showRewarded("rewarded-main")
        unity.await("OnRewardedDisplayedEvent", "rewarded-main")
        val root = ShadowDialog.getLatestDialog().findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout
        (root.getChildAt(1) as Button).performClick()
        unity.await("OnRewardedReceivedRewardEvent", "rewarded-main")
        unity.await("OnRewardedHiddenEvent", "rewarded-main")

        A11MediationUnityBridge.loadInterstitial("inter-nofill")
        // inter-nofill is a configured unit that gets no fill, while an unknown unit id fails
        // earlier with AdUnitNotFound.
        assertEquals("NoFill", unity.await("OnInterstitialLoadFailedEvent", "inter-nofill").getString("error"))
        A11MediationUnityBridge.loadRewarded("no-such-unit")
        assertEquals("AdUnitNotFound", unity.await("OnRewardedLoadFailedEvent", "no-such-unit").getString("error"))
    }

    @Test
    fun anAppLovinPlacementWithoutAnAdUnitIdFailsAsInvalidConfig() {
        unity.initialize()
        A11MediationUnityBridge.loadInterstitial("inter-no-ad-unit-id")
        // A placement without its ad unit id is a config fault, reported as InvalidConfig rather
        // than NoFill.
        assertEquals("InvalidConfig", unity.await("OnInterstitialLoadFailedEvent", "inter-no-ad-unit-id").getString("error"))
    }

    @Test
    fun bannerAndMrecGoIntoTheSafeAreaAndHideAndDestroy() {
        unity.initialize()
        val content = unity.activity.findViewById<FrameLayout>(android.R.id.content)!!
        // The insets given here have a bottom of 20, which the banner later takes as its bottom
        // margin.
        A11MediationUnityBridge.feedSafeArea(content, android.graphics.Rect(0, 10, 0, 20))
        A11MediationUnityBridge.loadBanner("banner-main", 7, 0, 0, 0)
        unity.await("OnBannerLoadedEvent", "banner-main")
        A11MediationUnityBridge.showBanner("banner-main")
        unity.await("OnBannerDisplayedEvent", "banner-main")
        // The banner is found as the first clickable child of the content frame.
        val banner = (0 until content.childCount).map { content.getChildAt(it) }.first { it.isClickable }
        val params = banner.layoutParams as FrameLayout.LayoutParams
        // It sits bottom-centre, with the 20-pixel bottom inset as its margin.
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, params.gravity)
        assertEquals(20, params.bottomMargin)
        assertTrue((0 until content.childCount).any { content.getChildAt(it) is SafeAreaFeedView })
        banner.performClick()
        unity.await("OnBannerClickedEvent", "banner-main")

        A11MediationUnityBridge.hideBanner("banner-main")
        // Hide and destroy complete later, so the test settles until the view is GONE and then
        // detached.
        unity.runtime.settle { banner.visibility == View.GONE }
        A11MediationUnityBridge.destroyBanner("banner-main")
        unity.runtime.settle { banner.parent == null }
        // Destroy also drops the unit from bannerAds.
        assertFalse(A11MediationUnityBridge.bannerAds.containsKey("banner-main"))

        A11MediationUnityBridge.loadMrec("mrec-main", 0)
        unity.await("OnMrecLoadedEvent", "mrec-main")
        A11MediationUnityBridge.showMrec("mrec-main")
        // The MREC is confirmed by its revenue event after show, then removed from mrecAds on
        // destroy.
        unity.await("OnMrecRevenuePaidEvent", "mrec-main")
        A11MediationUnityBridge.hideMrec("mrec-main")
        A11MediationUnityBridge.destroyMrec("mrec-main")
        unity.runtime.settle { !A11MediationUnityBridge.mrecAds.containsKey("mrec-main") }
    }

    @Test
    fun customParametersReachTheNetworkAndComeBackInTheAdInfo() {
        unity.initialize()
        // Only the entry under the winning fill's network key reaches it; the "Other" entry is
        // absent from extraParametersJson.
        A11MediationUnityBridge.setCustomParameters("rewarded-main", """{"AppLovin":{"segment":"whales"},"Other":{"x":1}}""")
        A11MediationUnityBridge.loadRewarded("rewarded-main")
        val loaded = unity.await("OnRewardedLoadedEvent", "rewarded-main")
        assertEquals("""{"segment":"whales"}""", loaded.getString("extraParametersJson"))
        // Reporting a loss to an external bidder does not discard the loaded ad, which is still
        // the best loaded one afterwards.
        A11MediationUnityBridge.notifyLossToExternal("rewarded-main", true, 9.5)
        unity.runtime.settle { true }
        assertNotNull(A11MediationUnityBridge.getBestLoadedAd("rewarded-main"))
    }

    @Test
    fun unityLifecycleAndTheSendMessageChannelWorkThroughTheUnityStandIn() {
        // System.out is captured because, with no background callback, events and lifecycle calls
        // are printed instead; finally restores the original stream even if settle fails.
        val printed = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(printed, true))
        try {
            // pause is forwarded to UnityPlayer and appears as a printed line naming the activity.
            A11MediationUnityBridge.callUnityLifecycle2("pause")
            A11MediationUnityBridge.setBackgroundCallback(null)
            // An MREC load before initialize fails, and its event goes out over UnitySendMessage
            // to the A11MediationSDKCallbacks object.
            A11MediationUnityBridge.loadMrec("mrec-main", 0)
            unity.runtime.settle { printed.toString().contains("OnMrecLoadFailedEvent") }
        } finally {
            System.setOut(out)
        }
        assertTrue(printed.toString().contains("UnityPlayer.pause in UnityPlayerActivity"))
        assertTrue(printed.toString().contains("UnitySendMessage A11MediationSDKCallbacks.OnMrecLoadFailedEvent {\"adUnitId\":\"mrec-main\""))
    }
}
