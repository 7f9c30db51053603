package com.elvelin.sirius.config

import java.math.BigDecimal

import unnamed.FromJson
import unnamed.JsonReader
import unnamed.JsonToken
import unnamed.JsonWriter
import unnamed.ToJson

class BigDecimalAdapter {
    /**
     * The value is read as text and parsed with toBigDecimal, which throws NumberFormatException
     * on non-numeric text.
     */
    @FromJson
    fun fromJson(reader: JsonReader): BigDecimal? = when (reader.peek()) {
        // A JSON null is consumed before returning null, so the reader moves past it.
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
