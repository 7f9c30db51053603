// Stand-in for the AppLovin SDK's callbacks of a shown ad (see AppLovinSdk).
package com.applovin.sdk;

public interface AppLovinAdListener {
    void onAdDisplayed(AppLovinAd ad);

    void onAdDisplayFailed(AppLovinAd ad, String message);

    void onAdClicked(AppLovinAd ad);

    void onAdHidden(AppLovinAd ad);

    /** The impression is paid for; the SDK prices it from its config. */
    void onAdRevenuePaid(AppLovinAd ad);

    void onUserRewarded(AppLovinAd ad);
}
