/*
 * Converts PriceDiscoveryConfig to and from a JSON object whose keys are short codes, such as "t"
 * for type and "aCO" for adCallOrder. Each field goes through its own Moshi adapter, all fetched
 * once when the adapter is built, so nested configs like UniversalHybridConfig are handled by
 * their own adapters. fromJson records which keys it saw in a bitmask. When all ten keys appear it
 * calls the plain constructor; otherwise it uses a default-argument constructor that it looks up
 * reflectively and caches in constructorRef. toJson writes every key in one fixed order.
 */
package com.elvelin.mediation.config.adcall.cacher

import java.lang.reflect.Constructor
import java.math.BigDecimal
import unnamed.PriceDiscoveryType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class PriceDiscoveryConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PriceDiscoveryConfig>() {
  /**
   * The position of each key here is both the index selectName returns and the mask bit fromJson
   * clears, so "t" must stay at 0 and "aCO" at 1. Adding or reordering keys means changing the
   * when branches, the masks and the final mask check together.
   */
  private val options: Options = Options.of("t", "aCO", "sPs", "dP", "mWC", "pBF", "hDC",
      "fHC", "uHC", "aMPC")

  private val typeAdapter: JsonAdapter<PriceDiscoveryType> = moshi.adapter(PriceDiscoveryType::class.java,
      emptySet(), "type")

  private val adCallOrderAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "adCallOrder")

  private val searchPointsAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
      emptySet(), "searchPoints")

  private val defaultPriceAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "defaultPrice")

  private val maxWaterfallCallsAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "maxWaterfallCalls")

  private val penaltyBoxForcedAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "penaltyBoxForced")

  private val hybridDynamicConfigAdapter: JsonAdapter<HybridDynamicConfig?> =
      moshi.adapter(HybridDynamicConfig::class.java, emptySet(), "hybridDynamicConfig")

  private val fixedHybridConfigAdapter: JsonAdapter<FixedHybridConfig?> =
      moshi.adapter(FixedHybridConfig::class.java, emptySet(), "fixedHybridConfig")

  private val universalHybridConfigAdapter: JsonAdapter<UniversalHybridConfig?> =
      moshi.adapter(UniversalHybridConfig::class.java, emptySet(), "universalHybridConfig")

  private val adMobProConfigAdapter: JsonAdapter<AdMobProConfig?> =
      moshi.adapter(AdMobProConfig::class.java, emptySet(), "adMobProConfig")

  /**
   * Holds the default-argument constructor after its first reflective lookup. It is volatile so a
   * value stored by one thread is seen by others; two threads racing on first use just store the
   * same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<PriceDiscoveryConfig>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("PriceDiscoveryConfig").append(')')
    }

  /**
   * Keys may arrive in any order and unknown ones are skipped. A repeated key overwrites the
   * earlier value, and its bit stays cleared.
   */
  override fun fromJson(reader: JsonReader): PriceDiscoveryConfig {
    // Bit i stays set until the key at options index i is read. Starting at -1 means every bit
    // begins set, including those above bit 9.
    var mask0 = -1
    var type: PriceDiscoveryType? = null
    var adCallOrder: List<String>? = null
    var searchPoints: List<Double>? = null
    var defaultPrice: BigDecimal? = null
    var maxWaterfallCalls: Int? = null
    var penaltyBoxForced: Boolean? = null
    var hybridDynamicConfig: HybridDynamicConfig? = null
    var fixedHybridConfig: FixedHybridConfig? = null
    var universalHybridConfig: UniversalHybridConfig? = null
    var adMobProConfig: AdMobProConfig? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Only "t" and "aCO" reject an explicit JSON null, throwing through Util.unexpectedNull
          // with the property and key names. The other eight fields accept null.
          type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "t",
              reader)
          // Clears bit 0; the later branches clear bits 1 to 9 in the same way, e.g. 0xfffffffd
          // clears bit 1 for "aCO".
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          adCallOrder = adCallOrderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adCallOrder"
              , "aCO", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          searchPoints = searchPointsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          defaultPrice = defaultPriceAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          maxWaterfallCalls = maxWaterfallCallsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          penaltyBoxForced = penaltyBoxForcedAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          hybridDynamicConfig = hybridDynamicConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          fixedHybridConfig = fixedHybridConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          universalHybridConfig = universalHybridConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          adMobProConfig = adMobProConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only when bits 0 to 9 are all clear, meaning every key was present. Because "t"
    // and "aCO" throw on null, the !! calls below cannot fail on this path. With only "t" and
    // "aCO" present, mask0 is 0xfffffffc and the reflective branch runs.
    if (mask0 == 0xfffffc00.toInt()) {
      // All parameters -- we can just pass them into our constructor directly
      return PriceDiscoveryConfig(
        type!!,
        adCallOrder!!,
        searchPoints,
        defaultPrice,
        maxWaterfallCalls,
        penaltyBoxForced,
        hybridDynamicConfig,
        fixedHybridConfig,
        universalHybridConfig,
        adMobProConfig
      )
    } else {
      // We have optional parameters -- we use the reflective constructor
      val localConstructor: Constructor<PriceDiscoveryConfig> = this.constructorRef ?:
          PriceDiscoveryConfig::class.java.getDeclaredConstructor(PriceDiscoveryType::class.java,
          List::class.java, List::class.java, BigDecimal::class.java, Int::class.javaObjectType,
          Boolean::class.javaObjectType, HybridDynamicConfig::class.java,
          FixedHybridConfig::class.java, UniversalHybridConfig::class.java, AdMobProConfig::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // mask0 goes in as the extra Int argument, so Kotlin substitutes the declared default for
      // each parameter whose bit is still set. The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          type,
          adCallOrder,
          searchPoints,
          defaultPrice,
          maxWaterfallCalls,
          penaltyBoxForced,
          hybridDynamicConfig,
          fixedHybridConfig,
          universalHybridConfig,
          adMobProConfig,
          mask0,
          null
      )
    }
  }

  /**
   * Emits all ten keys in options order, handing each value, null or not, to its field adapter.
   * Only a null config itself is refused.
   */
  override fun toJson(writer: JsonWriter, value: PriceDiscoveryConfig?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("t")
    typeAdapter.toJson(writer, value.type)
    writer.name("aCO")
    @Suppress("UNCHECKED_CAST")
    adCallOrderAdapter.toJson(writer, value.adCallOrder as List<String>)
    writer.name("sPs")
    @Suppress("UNCHECKED_CAST")
    searchPointsAdapter.toJson(writer, value.searchPoints as List<Double>?)
    writer.name("dP")
    defaultPriceAdapter.toJson(writer, value.defaultPrice)
    writer.name("mWC")
    maxWaterfallCallsAdapter.toJson(writer, value.maxWaterfallCalls)
    writer.name("pBF")
    penaltyBoxForcedAdapter.toJson(writer, value.penaltyBoxForced)
    writer.name("hDC")
    hybridDynamicConfigAdapter.toJson(writer, value.hybridDynamicConfig)
    writer.name("fHC")
    fixedHybridConfigAdapter.toJson(writer, value.fixedHybridConfig)
    writer.name("uHC")
    universalHybridConfigAdapter.toJson(writer, value.universalHybridConfig)
    writer.name("aMPC")
    adMobProConfigAdapter.toJson(writer, value.adMobProConfig)
    writer.endObject()
  }
}
