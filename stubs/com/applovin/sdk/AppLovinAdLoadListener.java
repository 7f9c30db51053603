// Stand-in for the AppLovin SDK's load callback (see AppLovinSdk).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void onAdLoaded(AppLovinAd ad);

    void onAdLoadFailed(int errorCode, String message);
}
