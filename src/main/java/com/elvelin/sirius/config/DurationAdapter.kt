/*
 * Moshi adapter mapping whole seconds to Duration and back, so 90 reads as 1m30s; null stays null.
 */
package com.elvelin.sirius.config

import kotlin.time.Duration
import kotlin.time.DurationUnit
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import kotlin.time.toDuration

class DurationAdapter {
    @FromJson
    fun fromJson(value: Int?): Duration? = value?.toDuration(DurationUnit.SECONDS)

    @ToJson
    fun toJson(value: Duration?): Long? = value?.toLong(DurationUnit.SECONDS)
}
