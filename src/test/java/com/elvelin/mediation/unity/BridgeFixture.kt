/*
 * Prepares a Robolectric test for the Unity bridge. It resets the mediation SDK's shared singleton
 * state, installs a UnityPlayerActivity as UnityPlayer.currentActivity, and records every event
 * the bridge sends through its background callback. A test creates one fixture, calls initialize
 * to bring the SDK up against the RuntimeFixture host, and reads recorded events with await or
 * find. Afterwards it must call stop to detach the callback and stop the runtime.
 */
package com.elvelin.mediation.unity

import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.robolectric.Robolectric
import unnamed.MediationSdk
import unnamed.PendingSettings
import unnamed.RuntimeFixture

/** A Unity game's side: its activity as UnityPlayer.currentActivity, and the events the bridge sends it. */
class BridgeFixture {
    val runtime = RuntimeFixture()
    val activity: UnityPlayerActivity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
    /**
     * A copy-on-write list lets the test iterate while the callback appends, without a
     * ConcurrentModificationException.
     */
    val events = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    /**
     * The SDK core and the bridge are singletons that outlive a single test in the JVM, so their
     * flags, pending settings and ad maps are cleared before each test starts.
     */
    init {
        val core = MediationSdk.core
        core.initialized = false
        core.ads = null
        // Reflection nulls every instance field of PendingSettings, so settings queued by an
        // earlier test cannot carry over; static fields are skipped.
        PendingSettings::class.java.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(core.pendingSettings, null) }
        A11MediationUnityBridge.sdkInitialized = false
        listOf(A11MediationUnityBridge.interstitialAds, A11MediationUnityBridge.rewardedAds, A11MediationUnityBridge.bannerAds,
            A11MediationUnityBridge.mrecAds, A11MediationUnityBridge.customParameters).forEach { it.clear() }
        A11MediationUnityBridge.setBackgroundCallback { method, json -> events += method to JSONObject(json) }
        UnityPlayer.currentActivity = activity
    }

    /**
     * Builds the hosts argument that initialize takes; for example, hosts("h1") gives
     * {"values":["h1"]}.
     */
    fun hosts(vararg hosts: String) = JSONObject().put("values", org.json.JSONArray(hosts.toList())).toString()

    /** Waits for the event [method] on [adUnitId] and returns its payload. */
    fun await(method: String, adUnitId: String? = null): JSONObject {
        // settle runs the runtime until a match exists, and the lookup is then repeated to return
        // it; the first matching event wins if several arrived.
        runtime.settle { find(method, adUnitId) != null }
        return find(method, adUnitId)!!
    }

    /**
     * Without an adUnitId, any event of that method matches; with one, the payload's adUnitId must
     * equal it.
     */
    fun find(method: String, adUnitId: String? = null) =
        events.firstOrNull { it.first == method && (adUnitId == null || it.second.optString("adUnitId") == adUnitId) }?.second

    fun initialize() {
        A11MediationUnityBridge.initialize("demo-app-key", hosts(runtime.host))
        await("OnSdkInitializedEvent")
    }

    fun stop() {
        // Clearing the static callback first stops late events from reaching this fixture once the
        // test is over.
        A11MediationUnityBridge.setBackgroundCallback(null)
        runtime.stop()
    }
}
