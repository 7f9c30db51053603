/*
 * Supplies a list adapter only for List types that carry the SkipInvalidElements annotation. For
 * any other type it returns null, so Moshi asks the next factory. Each element is first read from
 * a peeked copy of the reader. A success keeps the element, a failure logs it and drops it, and in
 * both cases the real reader then skips that element so the stream stays aligned.
 */
package com.elvelin.sirius.core.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Reads a [SkipInvalidElements] list element by element and drops each element whose reading
 * fails, so one bad entry costs only itself.
 */
object SkipInvalidElementsFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        Types.nextAnnotations(annotations, SkipInvalidElements::class.java) ?: return null
        if (Types.getRawType(type) != List::class.java) return null
        val elementAdapter = moshi.adapter<Any?>(Types.collectionElementType(type, List::class.java))
        return object : JsonAdapter<List<Any?>>() {
            override fun fromJson(reader: JsonReader): List<Any?> {
                val elements = mutableListOf<Any?>()
                reader.beginArray()
                while (reader.hasNext()) {
                    // peekJson reads ahead without consuming, so a failed element never leaves the
                    // reader partway through it. For example, [1, "x", 3] read as Int elements
                    // gives [1, 3].
                    runCatching { elementAdapter.fromJson(reader.peekJson()) }
                        .onSuccess { elements += it }
                        .onFailure { SdkJson.log.warn("dropped the element at ${reader.path}: ${it.cause ?: it}") }
                    reader.skipValue()
                }
                reader.endArray()
                return elements
            }

            override fun toJson(writer: JsonWriter, value: List<Any?>?) {
                writer.beginArray()
                value?.forEach { elementAdapter.toJson(writer, it) }
                writer.endArray()
            }
        }.nullSafe()
    }
}
