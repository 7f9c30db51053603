package com.elvelin.sirius.config

import unnamed.Duration
import unnamed.DurationUnit
import unnamed.FromJson
import unnamed.ToJson
import unnamed.toDuration

class DurationAdapter {
    /**
     * JSON holds whole seconds: 30 becomes a 30-second Duration, and null stays null.
     */
    @FromJson
    fun fromJson(value: Int?): Duration? = value?.toDuration(DurationUnit.SECONDS)

    @ToJson
    fun toJson(value: Duration?): Long? = value?.toLong(DurationUnit.SECONDS)
}
