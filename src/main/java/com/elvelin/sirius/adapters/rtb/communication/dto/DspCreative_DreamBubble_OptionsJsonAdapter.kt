/*
 * Converts between JSON objects with the keys width, height and heightScale and
 * DspCreative.DreamBubble.Options. fromJson keeps each recognised value in a local and records in
 * a bit mask which keys arrived. If all three arrived it calls the constructor directly; otherwise
 * it passes the mask to a defaults constructor, found by reflection and cached in constructorRef.
 * toJson writes the three keys in a fixed order.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.internal.Util

public class DspCreative_DreamBubble_OptionsJsonAdapter(moshi: Moshi) :
  JsonAdapter<DspCreative.DreamBubble.Options>() {
  private val options: Options = Options.of("width", "height", "heightScale")

  /**
   * One Int adapter serves both width and height, because both keys read and write the same boxed
   * Int type.
   */
  private val widthAdapter: JsonAdapter<Int> = moshi.adapter(
      Int::class.javaObjectType, emptySet(), "width")

  private val heightScaleAdapter: JsonAdapter<Double?> = moshi.adapter(
      Double::class.javaObjectType, emptySet(), "heightScale")

  @Volatile
  private var constructorRef: Constructor<DspCreative.DreamBubble.Options>? = null

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("DspCreative.DreamBubble.Options").append(')') }

  public override fun fromJson(reader: JsonReader): DspCreative.DreamBubble.Options {
    var width: Int? = null
    var height: Int? = null
    var heightScale: Double? = null
    // Bit i stays set while option i is absent. For example, if only "height" arrives, the mask is
    // 0xfffffffd. Bits 0 and 2 then tell the defaults constructor to use the defaults for width
    // and heightScale.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          width = widthAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          height = widthAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          heightScale = heightScaleAdapter.fromJson(reader)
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
    // When all three keys are read, the mask is -1 with bits 0, 1 and 2 cleared, which is
    // 0xfffffff8. A key given twice only overwrites its local, since its bit is already clear.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DspCreative.DreamBubble.Options(
          width = width,
          height = height,
          heightScale = heightScale
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<DspCreative.DreamBubble.Options> = this.constructorRef ?:
          DspCreative.DreamBubble.Options::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Int::class.javaObjectType, Double::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The last two arguments are the mask, whose set bits select defaults, and null for the
      // marker parameter that sets this constructor's signature apart from the public one.
      return localConstructor.newInstance(
          width,
          height,
          heightScale,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: DspCreative.DreamBubble.Options?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("width")
    widthAdapter.toJson(writer, value_.width)
    writer.name("height")
    widthAdapter.toJson(writer, value_.height)
    writer.name("heightScale")
    heightScaleAdapter.toJson(writer, value_.heightScale)
    writer.endObject()
  }
}
