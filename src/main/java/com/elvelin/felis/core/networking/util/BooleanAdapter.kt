package com.elvelin.felis.core.networking.util

import com.elvelin.felis.core.logging.Logger
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

/**
 * A [JsonAdapter] that will force-cast whatever's read to a boolean.
 */
class BooleanAdapter {
    @ToJson
    fun toJson(
        @ForceToBoolean
        value: Boolean,
    ): Boolean = value

    @FromJson
    @ForceToBoolean
    fun fromJson(reader: JsonReader): Boolean =
        when (reader.peek()) {
            JsonReader.Token.BOOLEAN -> reader.nextBoolean()
            // Only the string "true", in any case, reads as true. Every other string reads as
            // false.
            JsonReader.Token.STRING -> {
                val value = reader.nextString()
                Logger.getInstance().warn("Expected Boolean but found String instead: ${reader.path}: \"$value\"")
                value.toBoolean()
            }

            else -> {
                // Consume the unexpected value so the reader stays in a valid state.
                reader.skipValue()
                // Numbers, nulls, objects and arrays all read as false.
                false
            }
        }
}
