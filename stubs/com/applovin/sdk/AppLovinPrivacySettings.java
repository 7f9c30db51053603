// Stand-in for the AppLovin SDK's privacy settings (see AppLovinSdk): what the user allowed.
package com.applovin.sdk;

public final class AppLovinPrivacySettings {
    private static volatile boolean userConsent;
    private static volatile boolean doNotSell;
    private static volatile boolean ageRestrictedUser;

    private AppLovinPrivacySettings() {}

    /**
     * Takes no Context here, unlike AppLovin's setHasUserConsent(boolean, Context).
     */
    public static void setHasUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static boolean hasUserConsent() {
        return userConsent;
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    public static boolean isDoNotSell() {
        return doNotSell;
    }

    public static void setIsAgeRestrictedUser(boolean value) {
        ageRestrictedUser = value;
    }

    public static boolean isAgeRestrictedUser() {
        return ageRestrictedUser;
    }
}
