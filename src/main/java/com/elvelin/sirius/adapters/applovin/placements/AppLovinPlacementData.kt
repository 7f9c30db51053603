/*
 * Placement settings for AppLovin: zone id, SDK key, caching and auto-retry switches, and ad unit
 * ids.
 */
package com.elvelin.sirius.adapters.applovin.placements

import androidx.annotation.Keep

@Keep
data class AppLovinPlacementData(
    var zoneId: String,
    var sdkKey: String,
    var caching: Boolean,
    var isAutoRetryEnabled: Boolean,
    var adUnitIds: List<String>,
) {
    companion object
}
