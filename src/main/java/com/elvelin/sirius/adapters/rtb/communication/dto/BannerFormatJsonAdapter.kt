/*
 * Reads and writes BannerFormat as a JSON object with the keys w and h, and one Int adapter serves
 * both fields. fromJson accepts the keys in any order, skips unknown keys and builds the object
 * only after the closing brace. toJson always writes w and then h.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BannerFormatJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BannerFormat>() {
  /**
   * Option index 0 is w and index 1 is h, and the when branches in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("w", "h")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "width")

  override fun toString(): String = "GeneratedJsonAdapter(BannerFormat)"

  override fun fromJson(reader: JsonReader): BannerFormat {
    var width: Int? = null
    var height: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "w", reader)
        1 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "h",
            reader)
      }
    }
    reader.endObject()
    // A key missing from the object leaves its local variable null, which throws missingProperty
    // here instead of falling back to zero.
    return BannerFormat(
      width = width ?: throw Util.missingProperty("width", "w", reader),
      height = height ?: throw Util.missingProperty("height", "h", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: BannerFormat?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("w")
    intAdapter.toJson(writer, value.width)
    writer.name("h")
    intAdapter.toJson(writer, value.height)
    writer.endObject()
  }
}
