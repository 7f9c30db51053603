/*
 * Identifies external trackers by constant; @Keep protects them from code shrinking.
 */
package com.elvelin.felis.core.analytics.tracker.external

import androidx.annotation.Keep

@Keep
enum class ExternalTrackerId {
    AppsFlyer,
    Firebase,
    Singular,
    HuaweiAnalytics,
    TiktokApplog,
    TiktokDatalink,
    TrackingIO,
}
