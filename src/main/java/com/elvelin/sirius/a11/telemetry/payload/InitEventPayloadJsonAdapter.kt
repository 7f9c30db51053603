/*
 * Converts InitEventPayload to and from a JSON object with short keys, using one Moshi adapter per
 * value type. fromJson reads keys in any order and skips unknown ones. It tracks in a bit mask
 * which defaulted parameters were read, then builds the payload with the plain constructor or with
 * the Kotlin defaults constructor found by reflection and cached in constructorRef. The option
 * indexes, when branches, mask bits and constructor argument order all follow one parameter
 * sequence, so they must change together.
 */
package com.elvelin.sirius.a11.telemetry.payload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Uses the Moshi instance only to look up the delegate adapters while the object is built, and
 * keeps no reference to it.
 */
internal class InitEventPayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InitEventPayload>() {
  /**
   * A key's position here is the branch number returned by selectName in fromJson, so index 0 is
   * eventId and index 18 is advertisingId; reordering keys without reordering branches would store
   * values in the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("eI", "sN", "aK", "sV", "aId",
      "aV", "uI", "v", "cCF", "pPI", "sSPS", "dMa", "dM", "dO", "dOV", "dW", "dH", "dL", "dIFA")

  /**
   * Shared by all six non-null String properties; fromJson turns a null result from it into
   * Util.unexpectedNull.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "eventId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "sequenceNumber")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "variant")

  /**
   * Boxed Integer type so deviceWidth and deviceHeight can hold null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "deviceWidth")

  @Volatile
  private var constructorRef: Constructor<InitEventPayload>? = null

  /**
   * Required properties, sequenceNumber through userId, throw when given as null and, after the
   * loop, when absent. A repeated key overwrites the earlier value, and clearing its bit again
   * changes nothing.
   */
  override fun fromJson(reader: JsonReader): InitEventPayload {
    var eventId: String? = null
    var sequenceNumber: Long? = null
    var appKey: String? = null
    var sdkVersion: String? = null
    var appId: String? = null
    var appVersion: String? = null
    var userId: String? = null
    var variant: String? = null
    var countryCode: String? = null
    var publisherProvidedId: String? = null
    var privacySettings: String? = null
    var deviceMake: String? = null
    var deviceModel: String? = null
    var deviceOs: String? = null
    var deviceOsVersion: String? = null
    var deviceWidth: Int? = null
    var deviceHeight: Int? = null
    var deviceLanguage: String? = null
    var advertisingId: String? = null
    // Starts with all 32 bits set; a set bit means the matching constructor parameter takes its
    // default. Bits 1 to 6 belong to required parameters and are never cleared.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Consumes the unknown name and its whole value, nested or not, so the loop continues at
          // the next name.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          eventId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventId", "eI",
              reader)
          // eventId is tracked as a defaulted parameter through bit 0, though a JSON null for it
          // is still rejected.
          mask = mask and 0xfffffffe.toInt()
        }
        // No mask bit here: required values are checked only after the loop.
        1 -> sequenceNumber = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "sequenceNumber", "sN", reader)
        2 -> appKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appKey", "aK",
            reader)
        3 -> sdkVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkVersion",
            "sV", reader)
        4 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "aId",
            reader)
        5 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
            "aV", reader)
        6 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "uI",
            reader)
        7 -> {
          variant = nullableStringAdapter.fromJson(reader)
          // variant is parameter 7, so its bit is 0x80; the next branches clear bits 8 to 18 the
          // same way.
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          countryCode = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          publisherProvidedId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          privacySettings = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffbff.toInt()
        }
        11 -> {
          deviceMake = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffff7ff.toInt()
        }
        12 -> {
          deviceModel = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffefff.toInt()
        }
        13 -> {
          deviceOs = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffdfff.toInt()
        }
        14 -> {
          deviceOsVersion = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffbfff.toInt()
        }
        15 -> {
          deviceWidth = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xffff7fff.toInt()
        }
        16 -> {
          deviceHeight = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffeffff.toInt()
        }
        17 -> {
          deviceLanguage = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffdffff.toInt()
        }
        18 -> {
          advertisingId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffbffff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfff8007e has bits 0 and 7 to 18 cleared, so it matches only when eventId and all twelve
    // optional keys were read; eventId is then non-null, which makes the cast below hold. Example:
    // JSON missing only "v" leaves bit 7 set, giving 0xfff800fe, which takes the reflective path.
    if (mask == 0xfff8007e.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return InitEventPayload(
          eventId = eventId as String,
          sequenceNumber = sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN",
              reader),
          appKey = appKey ?: throw Util.missingProperty("appKey", "aK", reader),
          sdkVersion = sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
          appId = appId ?: throw Util.missingProperty("appId", "aId", reader),
          appVersion = appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
          userId = userId ?: throw Util.missingProperty("userId", "uI", reader),
          variant = variant,
          countryCode = countryCode,
          publisherProvidedId = publisherProvidedId,
          privacySettings = privacySettings,
          deviceMake = deviceMake,
          deviceModel = deviceModel,
          deviceOs = deviceOs,
          deviceOsVersion = deviceOsVersion,
          deviceWidth = deviceWidth,
          deviceHeight = deviceHeight,
          deviceLanguage = deviceLanguage,
          advertisingId = advertisingId,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<InitEventPayload> = this.constructorRef ?:
          InitEventPayload::class.java.getDeclaredConstructor(String::class.java, Long::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the parameter order, then the mask and null for the marker. Each
      // parameter whose bit is still set gets its default, so a null eventId here is replaced
      // rather than passed through.
      return localConstructor.newInstance(
          eventId,
          sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN", reader),
          appKey ?: throw Util.missingProperty("appKey", "aK", reader),
          sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
          appId ?: throw Util.missingProperty("appId", "aId", reader),
          appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
          userId ?: throw Util.missingProperty("userId", "uI", reader),
          variant,
          countryCode,
          publisherProvidedId,
          privacySettings,
          deviceMake,
          deviceModel,
          deviceOs,
          deviceOsVersion,
          deviceWidth,
          deviceHeight,
          deviceLanguage,
          advertisingId,
          mask,
          null
      )
    }
  }

  /**
   * Writes every property under its key in the same order as options, and throws on a null
   * payload. Null optional values go to the writer as null; whether their key appears depends on
   * the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: InitEventPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("eI")
    stringAdapter.toJson(writer, value_.eventId)
    writer.name("sN")
    longAdapter.toJson(writer, value_.sequenceNumber)
    writer.name("aK")
    stringAdapter.toJson(writer, value_.appKey)
    writer.name("sV")
    stringAdapter.toJson(writer, value_.sdkVersion)
    writer.name("aId")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("aV")
    stringAdapter.toJson(writer, value_.appVersion)
    writer.name("uI")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("v")
    nullableStringAdapter.toJson(writer, value_.variant)
    writer.name("cCF")
    nullableStringAdapter.toJson(writer, value_.countryCode)
    writer.name("pPI")
    nullableStringAdapter.toJson(writer, value_.publisherProvidedId)
    writer.name("sSPS")
    nullableStringAdapter.toJson(writer, value_.privacySettings)
    writer.name("dMa")
    nullableStringAdapter.toJson(writer, value_.deviceMake)
    writer.name("dM")
    nullableStringAdapter.toJson(writer, value_.deviceModel)
    writer.name("dO")
    nullableStringAdapter.toJson(writer, value_.deviceOs)
    writer.name("dOV")
    nullableStringAdapter.toJson(writer, value_.deviceOsVersion)
    writer.name("dW")
    nullableIntAdapter.toJson(writer, value_.deviceWidth)
    writer.name("dH")
    nullableIntAdapter.toJson(writer, value_.deviceHeight)
    writer.name("dL")
    nullableStringAdapter.toJson(writer, value_.deviceLanguage)
    writer.name("dIFA")
    nullableStringAdapter.toJson(writer, value_.advertisingId)
    writer.endObject()
  }

  /**
   * 38 is the exact length of the result: 21 + 16 + 1 characters.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("InitEventPayload").append(')') }
}
