/*
 * Telemetry failure reasons; Moshi serializes BAD_REQUEST as the JSON string bad-request.
 */
package com.elvelin.sirius.a11.telemetry.payload

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
enum class FailReason {
    @Json(name = "bad-request") BAD_REQUEST
}
