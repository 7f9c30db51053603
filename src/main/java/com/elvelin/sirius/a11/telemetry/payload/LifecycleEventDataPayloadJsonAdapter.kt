/*
 * Converts LifecycleEventDataPayload to and from a JSON object with twelve short keys, each of
 * them optional. fromJson matches each key to its index in options, keeps the value in a local,
 * and clears mask bit 1 shl i when option i is read. toJson writes the same twelve keys in the
 * same order. The options list, the when indices, the mask bits, the constructor parameter order
 * and the toJson keys must stay aligned, so adding or moving a field means editing all of them
 * together.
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
 * JSON adapter for [LifecycleEventDataPayload] using short wire keys.
 */
internal class LifecycleEventDataPayloadJsonAdapter(moshi: Moshi) :
    JsonAdapter<LifecycleEventDataPayload>() {

  /**
   * selectName returns an index into this list, and that index picks the mask bit in fromJson.
   * Keys match exactly, so "aI" and "aII" are separate fields.
   */
  private val options: Options =
    Options.of(
      "cI", "fP", "aI", "w", "eM", "dS", "fR", "aII", "ctx", "eFP", "eP", "pR",
    )
  /**
   * A single adapter serves all eight String fields. The name argument only labels the property in
   * error messages.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "cacherId")
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "floorPrice")
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "adapterInstanceId")

  /**
   * The default-argument constructor is found by reflection on the first partial payload and then
   * reused. Concurrent first calls may each look it up, and each stores the same constructor.
   */
  @Volatile private var cachedConstructor: Constructor<LifecycleEventDataPayload>? = null

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): LifecycleEventDataPayload {
    // A missing key and an explicit JSON null both leave null here. Only mask tells the two cases
    // apart.
    var cacherId: String? = null
    var floorPrice: Double? = null
    var auctionId: String? = null
    var winningBidder: String? = null
    var errorMessage: String? = null
    var displayStrategy: String? = null
    var filterReason: String? = null
    var adapterInstanceId: Long? = null
    var context: String? = null
    var externalFloorPrice: Double? = null
    var externalPrice: Double? = null
    var purgeReason: String? = null
    // With every bit set, each parameter still asks for its default. Reading a key clears its bit
    // even when the value is null, so an explicit null replaces the default. A repeated key
    // overwrites the earlier value.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          cacherId = stringAdapter.fromJson(reader)
          mask = mask and 1.inv()
        }

        1 -> {
          floorPrice = nullableDoubleAdapter.fromJson(reader)
          mask = mask and (2.inv())
        }

        2 -> {
          auctionId = stringAdapter.fromJson(reader)
          mask = mask and (4.inv())
        }

        3 -> {
          winningBidder = stringAdapter.fromJson(reader)
          mask = mask and (8.inv())
        }

        4 -> {
          errorMessage = stringAdapter.fromJson(reader)
          mask = mask and (0x10.inv())
        }

        5 -> {
          displayStrategy = stringAdapter.fromJson(reader)
          mask = mask and (0x20.inv())
        }

        6 -> {
          filterReason = stringAdapter.fromJson(reader)
          mask = mask and (0x40.inv())
        }

        7 -> {
          adapterInstanceId = nullableLongAdapter.fromJson(reader)
          mask = mask and (0x80.inv())
        }

        8 -> {
          context = stringAdapter.fromJson(reader)
          mask = mask and (0x100.inv())
        }

        9 -> {
          externalFloorPrice = nullableDoubleAdapter.fromJson(reader)
          mask = mask and (0x200.inv())
        }

        10 -> {
          externalPrice = nullableDoubleAdapter.fromJson(reader)
          mask = mask and (0x400.inv())
        }

        11 -> {
          purgeReason = stringAdapter.fromJson(reader)
          mask = mask and (0x800.inv())
        }

        -1 -> {
          // Unknown keys are consumed together with their values and ignored, rather than failing
          // the parse.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4096 is -1 with the low twelve bits cleared. That happens only when all twelve keys
    // appeared, so every argument is explicit and the plain constructor is enough.
    if (mask == -4096) {
      return LifecycleEventDataPayload(
        cacherId = cacherId,
        floorPrice = floorPrice,
        auctionId = auctionId,
        winningBidder = winningBidder,
        errorMessage = errorMessage,
        displayStrategy = displayStrategy,
        filterReason = filterReason,
        adapterInstanceId = adapterInstanceId,
        context = context,
        externalFloorPrice = externalFloorPrice,
        externalPrice = externalPrice,
        purgeReason = purgeReason,
      )
    } else {
      // The types must list the twelve fields in declaration order, then the int mask and the
      // marker, or the lookup throws NoSuchMethodException.
      val localConstructor: Constructor<LifecycleEventDataPayload> =
        cachedConstructor ?: LifecycleEventDataPayload::class.java.getDeclaredConstructor(
          String::class.java,
          Double::class.javaObjectType,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Long::class.javaObjectType,
          String::class.java,
          Double::class.javaObjectType,
          Double::class.javaObjectType,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { cachedConstructor = it }
      // Set bits in mask pick defaults. For example, with only "cI" and "fP" present, mask = -1
      // and ~1 and ~2 = -4, so bits 2 to 11 request defaults for auctionId through purgeReason.
      // The trailing null fills the marker slot.
      return localConstructor.newInstance(
        cacherId,
        floorPrice,
        auctionId,
        winningBidder,
        errorMessage,
        displayStrategy,
        filterReason,
        adapterInstanceId,
        context,
        externalFloorPrice,
        externalPrice,
        purgeReason,
        mask,
        null,
      )
    }
  }

  /**
   * Writes all twelve keys, null fields included. Whether a null is emitted or its name is dropped
   * follows the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: LifecycleEventDataPayload?) {
    checkNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("cI"); stringAdapter.toJson(writer, value_.cacherId)
    writer.name("fP"); nullableDoubleAdapter.toJson(writer, value_.floorPrice)
    writer.name("aI"); stringAdapter.toJson(writer, value_.auctionId)
    writer.name("w"); stringAdapter.toJson(writer, value_.winningBidder)
    writer.name("eM"); stringAdapter.toJson(writer, value_.errorMessage)
    writer.name("dS"); stringAdapter.toJson(writer, value_.displayStrategy)
    writer.name("fR"); stringAdapter.toJson(writer, value_.filterReason)
    writer.name("aII"); nullableLongAdapter.toJson(writer, value_.adapterInstanceId)
    writer.name("ctx"); stringAdapter.toJson(writer, value_.context)
    writer.name("eFP"); nullableDoubleAdapter.toJson(writer, value_.externalFloorPrice)
    writer.name("eP"); nullableDoubleAdapter.toJson(writer, value_.externalPrice)
    writer.name("pR"); stringAdapter.toJson(writer, value_.purgeReason)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(LifecycleEventDataPayload)"
}
