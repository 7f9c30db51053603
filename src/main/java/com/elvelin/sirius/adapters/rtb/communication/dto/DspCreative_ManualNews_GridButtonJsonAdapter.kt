/*
 * Converts between a JSON object holding one url string and DspCreative.ManualNews.GridButton,
 * filling its imageUrl property. The value is required: an explicit null fails during reading, a
 * missing key fails after the object ends, and unknown keys are skipped.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.internal.Util

public class DspCreative_ManualNews_GridButtonJsonAdapter(moshi: Moshi) :
    JsonAdapter<DspCreative.ManualNews.GridButton>() {
  private val options: Options = Options.of("url")

  private val imageUrlAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "imageUrl")

  public override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("DspCreative.ManualNews.GridButton").append(')') }

  public override
      fun fromJson(reader: JsonReader): DspCreative.ManualNews.GridButton {
    var imageUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated url key overwrites the earlier value, so only the last one read is kept.
          imageUrl = imageUrlAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl", "url",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // imageUrl has no default, so no mask or reflective constructor is needed, and the constructor
    // is called once the url is known.
    return DspCreative.ManualNews.GridButton(
        imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "url", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DspCreative.ManualNews.GridButton?): Unit
      {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("url")
    imageUrlAdapter.toJson(writer, value_.imageUrl)
    writer.endObject()
  }
}
