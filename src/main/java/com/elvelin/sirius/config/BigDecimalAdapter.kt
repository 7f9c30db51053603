/*
 * Moshi adapter that reads a JSON string or number as BigDecimal and writes it back as a number,
 * with JSON null and Kotlin null mapped to each other.
 */
package com.elvelin.sirius.config

import java.math.BigDecimal

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token as JsonToken
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class BigDecimalAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): BigDecimal? = when (reader.peek()) {
        // The null token must be consumed, or the reader would stay stuck on it.
        JsonToken.NULL -> {
            reader.nextNull<Any>()
            null
        }
        else -> reader.nextString().toBigDecimal()
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: BigDecimal?) {
        when (value) {
            null -> writer.nullValue()
            else -> writer.value(value)
        }
    }
}
