/*
 * Converts between a JSON object holding one video string and DspCreative.ManualNews.Vast, filling
 * its creative property. It has the same shape as the Mraid adapter with a different key. The
 * required string fails on an explicit null during reading and on a missing key after endObject,
 * and unknown keys are skipped.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.internal.Util

public class DspCreative_ManualNews_VastJsonAdapter(moshi: Moshi) :
    JsonAdapter<DspCreative.ManualNews.Vast>() {
  private val options: Options = Options.of("video")

  private val creativeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "creative")

  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("DspCreative.ManualNews.Vast").append(')') }

  public override fun fromJson(reader: JsonReader): DspCreative.ManualNews.Vast {
    var creative: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          creative = creativeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("creative",
              "video", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // missingProperty is evaluated only when creative is still null here. That can only mean the
    // video key never appeared, because a null value already threw inside the loop.
    return DspCreative.ManualNews.Vast(
        creative = creative ?: throw Util.missingProperty("creative", "video", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DspCreative.ManualNews.Vast?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("video")
    creativeAdapter.toJson(writer, value_.creative)
    writer.endObject()
  }
}
