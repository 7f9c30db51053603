/*
 * Converts between JSON objects with the keys gridButton, mraid and video and
 * DspCreative.ManualNews, passing each nested object to the adapter Moshi supplies for its type.
 * gridButton is required and fills imageButton; mraid and video are optional and fill mraid and
 * vast. The JSON keys and property names differ, so options, toJson and the constructor arguments
 * must stay in step. A bit mask records which optional keys arrived and chooses between the direct
 * constructor and a reflective defaults constructor cached in constructorRef.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.internal.Util

public class DspCreative_ManualNewsJsonAdapter(moshi: Moshi) : JsonAdapter<DspCreative.ManualNews>()
    {
  private val options: Options = Options.of("gridButton", "mraid", "video")

  private val gridButtonAdapter: JsonAdapter<DspCreative.ManualNews.GridButton> =
      moshi.adapter(DspCreative.ManualNews.GridButton::class.java, emptySet(), "imageButton")

  private val mraidAdapter: JsonAdapter<DspCreative.ManualNews.Mraid?> = moshi.adapter(
      DspCreative.ManualNews.Mraid::class.java, emptySet(), "mraid")

  private val vastAdapter: JsonAdapter<DspCreative.ManualNews.Vast?> = moshi.adapter(
      DspCreative.ManualNews.Vast::class.java, emptySet(), "vast")

  @Volatile
  private var constructorRef: Constructor<DspCreative.ManualNews>? = null

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("DspCreative.ManualNews").append(')') }

  public override fun fromJson(reader: JsonReader): DspCreative.ManualNews {
    var imageButton: DspCreative.ManualNews.GridButton? = null
    var mraid: DspCreative.ManualNews.Mraid? = null
    var vast: DspCreative.ManualNews.Vast? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for gridButton fails at once, while a missing key is reported only
          // after the whole object is read. No mask bit is cleared here, because imageButton has
          // no default.
          imageButton = gridButtonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageButton",
              "gridButton", reader)
        }
        1 -> {
          mraid = mraidAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          vast = vastAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bit 0 is never cleared, so the direct path needs only bits 1 and 2 cleared: -1 without 2 and
    // 4 is 0xfffffff9. For example, with gridButton and mraid but no video the mask is 0xfffffffb,
    // and the reflective path gives vast its default.
    if (mask0 == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DspCreative.ManualNews(
          imageButton = imageButton ?: throw Util.missingProperty("imageButton", "gridButton",
              reader),
          mraid = mraid,
          vast = vast
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<DspCreative.ManualNews> = this.constructorRef ?:
          DspCreative.ManualNews::class.java.getDeclaredConstructor(DspCreative.ManualNews.GridButton::class.java,
          DspCreative.ManualNews.Mraid::class.java, DspCreative.ManualNews.Vast::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // imageButton is checked as the arguments are built, so a missing gridButton fails on this
      // path as well, just as it does on the direct path.
      return localConstructor.newInstance(
          imageButton ?: throw Util.missingProperty("imageButton", "gridButton", reader),
          mraid,
          vast,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: DspCreative.ManualNews?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    // Keys are written under their JSON names, gridButton for imageButton and video for vast, so
    // the output reads back through fromJson.
    writer.name("gridButton")
    gridButtonAdapter.toJson(writer, value_.imageButton)
    writer.name("mraid")
    mraidAdapter.toJson(writer, value_.mraid)
    writer.name("video")
    vastAdapter.toJson(writer, value_.vast)
    writer.endObject()
  }
}
