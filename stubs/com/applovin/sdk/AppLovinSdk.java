// Stand-in for the AppLovin SDK, an ad service that is not to be had here. It keeps the members that
// the project calls: it initializes with the SDK key it is given, fills every load (but for an ad
// unit id that starts with "nofill", which it answers with a no-fill), shows plain placeholders, and
// reports the events of a shown ad. It makes up no revenue: the SDK prices an ad from its own config.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.Map;

public final class AppLovinSdk {
    static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String sdkKey;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context);
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** Initializes with the app's SDK key, which the stand-in keeps. */
    public synchronized void initialize(String sdkKey) {
        this.sdkKey = sdkKey;
        initialized = true;
        Log.i(TAG, "initialized with SDK key " + sdkKey);
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public void showMediationDebugger() {
        Log.i(TAG, "mediation debugger: the stand-in has none to show");
    }

    public void showCreativeDebugger() {
        Log.i(TAG, "creative debugger: the stand-in has none to show");
    }

    /** Loads an ad of the format ("INTERSTITIAL", "REWARDED", "BANNER", "MREC"); answers on the main thread. */
    public void loadAd(String adUnitId, String format, int widthDp, int heightDp,
            Map<String, Object> extraParameters, AppLovinAdLoadListener listener) {
        if (settings.isVerboseLogging()) {
            Log.v(TAG, "load " + format + " " + adUnitId + " testMode=" + settings.isTestMode()
                    + " consent=" + AppLovinPrivacySettings.hasUserConsent()
                    + " doNotSell=" + AppLovinPrivacySettings.isDoNotSell()
                    + " ageRestricted=" + AppLovinPrivacySettings.isAgeRestrictedUser());
        }
        main.post(() -> {
            if (!isInitialized()) {
                listener.onAdLoadFailed(-1, "SDK not initialized");
            } else if (adUnitId.startsWith("nofill")) {
                listener.onAdLoadFailed(204, "no fill");
            } else {
                listener.onAdLoaded(new AppLovinAd(context, adUnitId, format, widthDp, heightDp,
                        extraParameters, settings.isTestMode()));
            }
        });
    }
}
