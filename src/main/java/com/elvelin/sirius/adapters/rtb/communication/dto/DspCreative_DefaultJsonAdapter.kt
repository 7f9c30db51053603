/*
 * Converts DspCreative.Default to and from a JSON object through Moshi, mapping only the html key
 * onto creative and skipping every other key.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import com.elvelin.sirius.adapters.rtb.communication.dto.DspCreative.Default
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DspCreative_DefaultJsonAdapter(moshi: Moshi) : JsonAdapter<Default>() {
  private val options: JsonReader.Options = JsonReader.Options.of("html")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "creative")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("DspCreative.Default").append(')')
  }

  override fun fromJson(reader: JsonReader): Default {
    var creative: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, so 0 means html. A repeated html key
      // overwrites the earlier value, and a missing one leaves creative null.
      when (reader.selectName(options)) {
        0 -> creative = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Default(
        creative = creative
    )
  }

  override fun toJson(writer: JsonWriter, value_: Default?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // overrideType is never written, so a round trip through toJson and fromJson resets type to
    // MRAID.
    writer.beginObject()
    writer.name("html")
    nullableStringAdapter.toJson(writer, value_.creative)
    writer.endObject()
  }
}
