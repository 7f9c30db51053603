/*
 * Converts LifecycleAdInfoPayload to and from JSON using the keys vM, v, c and aNN. fromJson
 * records in a bit mask which of the four keys appeared. When all four did, it calls the
 * constructor directly. Otherwise it calls the Kotlin defaults constructor by reflection, cached
 * in constructorRef, so missing keys take their defaults. toJson writes all four keys in a fixed
 * order.
 */
package com.elvelin.sirius.a11.telemetry.payload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LifecycleAdInfoPayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LifecycleAdInfoPayload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("vM", "v", "c", "aNN")

  /**
   * Typed String? and shared by valuationMethod, currency and adNetworkName, so a JSON null is
   * kept as null and raises no error.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "valuationMethod")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "value")

  @Volatile
  private var constructorRef: Constructor<LifecycleAdInfoPayload>? = null

  override fun fromJson(reader: JsonReader): LifecycleAdInfoPayload {
    var valuationMethod: String? = null
    var value: Double? = null
    var currency: String? = null
    var adNetworkName: String? = null
    // Each key clears one of bits 0 to 3 (0x1, 0x2, 0x4, 0x8) when read; unknown keys leave the
    // mask unchanged.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          valuationMethod = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          value = nullableDoubleAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          currency = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          adNetworkName = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // Matches only when all four keys were read. An empty object keeps mask at -1, and an object
    // with only "v" gives 0xfffffffd. Both go to the reflective path, where each still-set bit
    // gives that parameter its default.
    if (mask == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LifecycleAdInfoPayload(
          valuationMethod = valuationMethod,
          value = value,
          currency = currency,
          adNetworkName = adNetworkName
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<LifecycleAdInfoPayload> = this.constructorRef ?:
          LifecycleAdInfoPayload::class.java.getDeclaredConstructor(String::class.java,
          Double::class.javaObjectType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask tells the constructor which of the four parameters to default, and the trailing
      // null fills the marker parameter.
      return localConstructor.newInstance(
          valuationMethod,
          value,
          currency,
          adNetworkName,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LifecycleAdInfoPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("vM")
    stringAdapter.toJson(writer, value_.valuationMethod)
    writer.name("v")
    nullableDoubleAdapter.toJson(writer, value_.value)
    writer.name("c")
    stringAdapter.toJson(writer, value_.currency)
    writer.name("aNN")
    stringAdapter.toJson(writer, value_.adNetworkName)
    writer.endObject()
  }

  /**
   * 44 is the exact length of the result: 21 + 22 + 1 characters.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("LifecycleAdInfoPayload").append(')') }
}
