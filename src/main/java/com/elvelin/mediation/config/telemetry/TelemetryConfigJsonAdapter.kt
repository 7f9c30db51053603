/*
 * Converts TelemetryConfig to and from JSON with Moshi. fromJson reads keys in any order, keeps
 * each value in a local and clears that key's bit in mask0. When all five keys came it calls the
 * plain constructor; otherwise the reflected defaults constructor fills the absent ones. toJson
 * writes every key in options order.
 */
package com.elvelin.mediation.config.telemetry

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TelemetryConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TelemetryConfig>() {
  /**
   * Index order here is the branch order in fromJson: e=0, eDFE=1, tEIs=2, pK=3, pKI=4.
   */
  val options: Options = Options.of("e", "eDFE", "tEIs", "pK", "pKI")

  /**
   * Shared by e, pK and pKI, whose nulls are kept as read.
   */
  val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "endpoint")

  val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "eventDataFieldEnabled")

  val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "telemetryEventIds")

  @Volatile
  var cachedConstructor: Constructor<TelemetryConfig>? = null

  override fun fromJson(reader: JsonReader): TelemetryConfig {
    var endpoint: String? = null
    // Starts null, not false: if eDFE stays absent, its bit is still set and the constructor
    // supplies false instead.
    var eventDataFieldEnabled: Boolean? = null
    var telemetryEventIds: List<String>? = null
    var publicKey: String? = null
    var publicKeyId: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          endpoint = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // eDFE: null clears the bit too, so the result is null rather than the default false.
          eventDataFieldEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // tEIs: null throws; only an absent tEIs gives the empty list.
          telemetryEventIds = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("telemetryEventIds",
              "tEIs", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          publicKey = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          publicKeyId = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        else -> { }
      }
    }
    reader.endObject()

    // 0xffffffe0 means all five keys were read. telemetryEventIds!! holds because its bit clears
    // only after a non-null read.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TelemetryConfig(
          endpoint = endpoint,
          eventDataFieldEnabled = eventDataFieldEnabled,
          telemetryEventIds = telemetryEventIds!!,
          publicKey = publicKey,
          publicKeyId = publicKeyId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (cached after first use)
      val localConstructor = cachedConstructor ?: TelemetryConfig::class.java.getDeclaredConstructor(String::class.java,
              Boolean::class.javaObjectType, List::class.java, String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { cachedConstructor = it }
      // Example: {"e":"x","eDFE":null} leaves mask0 at 0xfffffffc. Bits 2 to 4 give an empty tEIs
      // list and null pK and pKI, while the cleared bit 1 keeps eventDataFieldEnabled null.
      return localConstructor.newInstance(
          endpoint,
          eventDataFieldEnabled,
          telemetryEventIds,
          publicKey,
          publicKeyId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TelemetryConfig?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("e")
    stringAdapter.toJson(writer, value.endpoint)

    writer.name("eDFE")
    nullableBooleanAdapter.toJson(writer, value.eventDataFieldEnabled)

    writer.name("tEIs")
    listOfStringAdapter.toJson(writer, value.telemetryEventIds)

    writer.name("pK")
    stringAdapter.toJson(writer, value.publicKey)

    writer.name("pKI")
    stringAdapter.toJson(writer, value.publicKeyId)

    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("TelemetryConfig").append(')')
  }
}
