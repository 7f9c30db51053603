package com.elvelin.mediation.config

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

/**
 * A simple adapter for converting a string to an [AdapterInitType] enum.
 *
 * Any missing or unknown values will gracefully default back to [AdapterInitType.EAGER].
 */
class AdapterInitTypeAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): AdapterInitType {
        val token = reader.peek()

        if (token == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return AdapterInitType.EAGER // Default value
        }

        // Any other token, such as a number or object, is skipped and reads as EAGER.
        if (token != JsonReader.Token.STRING && token != JsonReader.Token.NAME) {
            reader.skipValue()
            return AdapterInitType.EAGER // Default value
        }

        val string = reader.nextString()
        // Matching ignores case, so "lazy" and "LAZY" both give LAZY. An unknown string gives
        // EAGER.
        return AdapterInitType.entries.find { it.name.equals(string, ignoreCase = true) }
            ?: AdapterInitType.EAGER // Default value
    }

    /**
     * The exact constant name is written, which fromJson reads back unchanged.
     */
    @ToJson
    fun toJson(value: AdapterInitType): String = value.name
}
