/*
 * Builds Unity event names and forwards SDK events to the bridge's sendEvent. Error codes travel
 * by their enum name, and the last two arguments are always null and false.
 */
package unnamed

import com.elvelin.mediation.unity.A11MediationUnityBridge

/** Turns the SDK's events into the bridge's Unity events: On<Format><Event>Event. */
class BridgeDispatcher {
    /**
     * For example, REWARDED with "Loaded" gives "OnRewardedLoadedEvent".
     */
    fun eventName(format: AdFormat, event: String) = "On${format.eventName}${event}Event"

    fun send(format: AdFormat, event: String, adUnitId: String, info: AdInfo? = null, error: ErrorCode? = null) {
        A11MediationUnityBridge.sendEvent(eventName(format, event), adUnitId, info, error?.name, null, false)
    }

    fun sdkInitialized() {
        A11MediationUnityBridge.sendEvent("OnSdkInitializedEvent", null, null, null, null, false)
    }

    fun sdkInitializationFailed(error: ErrorCode) {
        A11MediationUnityBridge.sendEvent("OnSdkInitializationFailedEvent", null, null, error.name, null, false)
    }
}
