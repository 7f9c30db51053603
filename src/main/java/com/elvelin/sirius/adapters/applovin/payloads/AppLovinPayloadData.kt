/*
 * Payload settings for AppLovin: an ad request timeout in seconds and a cap value.
 */
package com.elvelin.sirius.adapters.applovin.payloads

import androidx.annotation.Keep

@Keep
data class AppLovinPayloadData(
    var adRequestTimeoutSeconds: Int,
    var maxCap: Int,
) {
    companion object {
        private const val timeoutSecondsDefault = 10
    }
}
