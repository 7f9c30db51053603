/*
 * Converts LifecycleEventPayload to and from a JSON object with short keys, and hands the nested
 * "aI" and "d" objects to the adapters Moshi supplies for LifecycleAdInfoPayload and
 * LifecycleEventDataPayload. fromJson reads keys in any order into nullable locals and throws at
 * once when a required field holds JSON null. It tracks optional fields in a bitmask, and once the
 * object ends it checks that every required key appeared. toJson writes all seventeen keys in
 * declaration order. Keys are scoped to this object, so "aI" and "fR" here are not the same fields
 * as those keys inside "d".
 */
package com.elvelin.sirius.a11.telemetry.payload

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [LifecycleEventPayload] using short wire keys.
 */
internal class LifecycleEventPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<LifecycleEventPayload>() {

  /**
   * Each key's position is the selectName index used in fromJson, and for optional fields it is
   * also the mask bit; for example, "v" at index 14 clears 0x4000. The required fields at indices
   * 0, 1 and 9 to 13 never touch the mask.
   */
  private val options: Options = Options.of(
    "eI", "sN", "dM", "aU", "nI", "aAI", "fR",
    "aI", "d",
    "aK", "sV", "aId", "aV", "uI", "v", "cCF", "pPI",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "eventId")
  /**
   * This adapter is looked up with the primitive long class for the non-null sequenceNumber.
   * nullableLongAdapter uses the boxed class for durationMillis.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "sequenceNumber")
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "durationMillis")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "adUnit")
  private val adInfoAdapter: JsonAdapter<LifecycleAdInfoPayload?> =
    moshi.adapter(LifecycleAdInfoPayload::class.java, emptySet(), "adInfo")
  private val dataAdapter: JsonAdapter<LifecycleEventDataPayload?> =
    moshi.adapter(LifecycleEventDataPayload::class.java, emptySet(), "data")

  /**
   * Cached default-argument constructor, looked up on the first payload that lacks any optional
   * key.
   */
  @Volatile private var cachedConstructor: Constructor<LifecycleEventPayload>? = null

  override fun fromJson(reader: JsonReader): LifecycleEventPayload {
    // Required locals also start null. If one is still null after the loop, its key never
    // appeared, since a JSON null throws while reading.
    var eventId: String? = null
    var sequenceNumber: Long? = null
    var durationMillis: Long? = null
    var adUnit: String? = null
    var sdkAdapter: String? = null
    var adAdapterId: String? = null
    var failReason: String? = null
    var adInfo: LifecycleAdInfoPayload? = null
    var data: LifecycleEventDataPayload? = null
    var appKey: String? = null
    var sdkVersion: String? = null
    var appId: String? = null
    var appVersion: String? = null
    var userId: String? = null
    var variant: String? = null
    var countryCode: String? = null
    var publisherProvidedId: String? = null
    // Only optional fields clear bits. A read key clears its bit even when the value is null, so
    // an explicit null overrides the parameter default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          eventId = stringAdapter.fromJson(reader)
          // The error names both the property and the wire key, so a required field that is
          // present but null fails here instead of later as missing.
          if (eventId == null) throw Util.unexpectedNull("eventId", "eI", reader)
        }
        1 -> {
          sequenceNumber = longAdapter.fromJson(reader)
          if (sequenceNumber == null) throw Util.unexpectedNull("sequenceNumber", "sN", reader)
        }
        // Bits 2 to 8 match the option index of each optional field.
        2 -> { durationMillis = nullableLongAdapter.fromJson(reader); mask = mask and (4.inv()) }
        3 -> { adUnit = nullableStringAdapter.fromJson(reader); mask = mask and (8.inv()) }
        4 -> { sdkAdapter = nullableStringAdapter.fromJson(reader); mask = mask and (16.inv()) }
        5 -> { adAdapterId = nullableStringAdapter.fromJson(reader); mask = mask and (32.inv()) }
        6 -> { failReason = nullableStringAdapter.fromJson(reader); mask = mask and (64.inv()) }
        7 -> { adInfo = adInfoAdapter.fromJson(reader); mask = mask and (128.inv()) }
        8 -> { data = dataAdapter.fromJson(reader); mask = mask and (256.inv()) }
        9 -> {
          appKey = stringAdapter.fromJson(reader)
          if (appKey == null) throw Util.unexpectedNull("appKey", "aK", reader)
        }
        10 -> {
          sdkVersion = stringAdapter.fromJson(reader)
          if (sdkVersion == null) throw Util.unexpectedNull("sdkVersion", "sV", reader)
        }
        11 -> {
          appId = stringAdapter.fromJson(reader)
          if (appId == null) throw Util.unexpectedNull("appId", "aId", reader)
        }
        12 -> {
          appVersion = stringAdapter.fromJson(reader)
          if (appVersion == null) throw Util.unexpectedNull("appVersion", "aV", reader)
        }
        13 -> {
          userId = stringAdapter.fromJson(reader)
          if (userId == null) throw Util.unexpectedNull("userId", "uI", reader)
        }
        14 -> { variant = nullableStringAdapter.fromJson(reader); mask = mask and (0x4000.inv()) }
        15 -> {
          countryCode = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x8000.inv())
        }
        16 -> {
          publisherProvidedId = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x10000.inv())
        }
        -1 -> { reader.skipName(); reader.skipValue() }
      }
    }
    // The whole object is consumed before any missing-key check, so key order in the input has no
    // effect.
    reader.endObject()
    // 508 (bits 4 to 256) plus 114688 (0x4000, 0x8000 and 0x10000) makes 115196, so -115197 means
    // all ten optional keys appeared. Required bits stay set, and those values are checked with
    // missingProperty instead.
    if (mask == -115197) {
      return LifecycleEventPayload(
        eventId = eventId ?: throw Util.missingProperty("eventId", "eI", reader),
        sequenceNumber = sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN", reader),
        durationMillis = durationMillis,
        adUnit = adUnit,
        sdkAdapter = sdkAdapter,
        adAdapterId = adAdapterId,
        failReason = failReason,
        adInfo = adInfo,
        data = data,
        appKey = appKey ?: throw Util.missingProperty("appKey", "aK", reader),
        sdkVersion = sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
        appId = appId ?: throw Util.missingProperty("appId", "aId", reader),
        appVersion = appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
        userId = userId ?: throw Util.missingProperty("userId", "uI", reader),
        variant = variant,
        countryCode = countryCode,
        publisherProvidedId = publisherProvidedId,
      )
    } else {
      // sequenceNumber is matched as primitive long because the property is a non-null Long, while
      // durationMillis stays boxed. The list must follow the declared parameter order, then the
      // int mask and the marker.
      val localConstructor: Constructor<LifecycleEventPayload> =
        cachedConstructor ?: LifecycleEventPayload::class.java.getDeclaredConstructor(
          String::class.java,
          Long::class.javaPrimitiveType,
          Long::class.javaObjectType,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          LifecycleAdInfoPayload::class.java,
          LifecycleEventDataPayload::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { cachedConstructor = it }
      // Required values are unwrapped first, so a missing one throws before newInstance runs. For
      // example, if "v" is the only absent optional key, mask is -115197 + 0x4000 = -98813, and
      // variant takes its default.
      return localConstructor.newInstance(
        eventId ?: throw Util.missingProperty("eventId", "eI", reader),
        sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN", reader),
        durationMillis,
        adUnit,
        sdkAdapter,
        adAdapterId,
        failReason,
        adInfo,
        data,
        appKey ?: throw Util.missingProperty("appKey", "aK", reader),
        sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
        appId ?: throw Util.missingProperty("appId", "aId", reader),
        appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
        userId ?: throw Util.missingProperty("userId", "uI", reader),
        variant,
        countryCode,
        publisherProvidedId,
        mask,
        null,
      )
    }
  }

  /**
   * Writes every key, nulls included, subject to the writer's serializeNulls setting. Nested
   * objects go through adInfoAdapter and dataAdapter.
   */
  override fun toJson(writer: JsonWriter, value_: LifecycleEventPayload?) {
    checkNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("eI"); stringAdapter.toJson(writer, value_.eventId)
    writer.name("sN"); longAdapter.toJson(writer, value_.sequenceNumber)
    writer.name("dM"); nullableLongAdapter.toJson(writer, value_.durationMillis)
    writer.name("aU"); nullableStringAdapter.toJson(writer, value_.adUnit)
    writer.name("nI"); nullableStringAdapter.toJson(writer, value_.sdkAdapter)
    writer.name("aAI"); nullableStringAdapter.toJson(writer, value_.adAdapterId)
    writer.name("fR"); nullableStringAdapter.toJson(writer, value_.failReason)
    writer.name("aI"); adInfoAdapter.toJson(writer, value_.adInfo)
    writer.name("d"); dataAdapter.toJson(writer, value_.data)
    writer.name("aK"); stringAdapter.toJson(writer, value_.appKey)
    writer.name("sV"); stringAdapter.toJson(writer, value_.sdkVersion)
    writer.name("aId"); stringAdapter.toJson(writer, value_.appId)
    writer.name("aV"); stringAdapter.toJson(writer, value_.appVersion)
    writer.name("uI"); stringAdapter.toJson(writer, value_.userId)
    writer.name("v"); nullableStringAdapter.toJson(writer, value_.variant)
    writer.name("cCF"); nullableStringAdapter.toJson(writer, value_.countryCode)
    writer.name("pPI"); nullableStringAdapter.toJson(writer, value_.publisherProvidedId)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(LifecycleEventPayload)"
}
