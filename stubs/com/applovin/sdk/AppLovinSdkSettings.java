// Stand-in for the AppLovin SDK's settings (see AppLovinSdk).
package com.applovin.sdk;

/**
 * Each setter only stores its flag in a volatile field, which the matching getter returns.
 */
public final class AppLovinSdkSettings {
    private volatile boolean verboseLogging;
    private volatile boolean creativeDebuggerEnabled;
    private volatile boolean testMode;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public void setCreativeDebuggerEnabled(boolean creativeDebuggerEnabled) {
        this.creativeDebuggerEnabled = creativeDebuggerEnabled;
    }

    public boolean isCreativeDebuggerEnabled() {
        return creativeDebuggerEnabled;
    }

    /** Test mode: the placeholders say "Test Ad". */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isTestMode() {
        return testMode;
    }
}
