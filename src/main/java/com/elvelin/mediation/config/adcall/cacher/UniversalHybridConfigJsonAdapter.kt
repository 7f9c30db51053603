/*
 * Converts UniversalHybridConfig to and from a JSON object keyed by short codes, such as "eA" for
 * emaAlpha and "fSDONF" for fixedSearchDepthOnNoFill. Field adapters are shared by type: one each
 * for BigDecimal, Double, Int, the Double list and String, all fetched from Moshi once at
 * construction. fromJson tracks the keys it has seen in an 18-bit mask. It then calls the
 * constructor directly when every key appeared, or otherwise the cached default-argument
 * constructor with that mask. toJson writes all eighteen keys in options order.
 */
package com.elvelin.mediation.config.adcall.cacher

import java.lang.reflect.Constructor
import java.math.BigDecimal
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class UniversalHybridConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UniversalHybridConfig>() {
  /**
   * The index in this list is both the selectName result and the mask bit fromJson clears, from 0
   * for "p" to 17 for "fSDONF". A key added or moved here needs matching when branches, masks and
   * a new final check value in place of 0xfffc0000.
   */
  private val options: Options = Options.of("p", "eA", "a", "eF", "sFP", "fTS", "tFRs", "lR",
      "lRD", "pS", "oZT", "cMB", "mLT", "mP", "eNFT", "sP", "sPW", "fSDONF")

  /**
   * Also reused for minLearnThreshold and minPrice, since all three are nullable BigDecimal.
   */
  private val priceAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "price")

  /**
   * Serves all ten Double fields, not only emaAlpha; the name passed to Moshi is just the first
   * field that uses it.
   */
  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "emaAlpha")

  /**
   * Shared by explorationFloors, fillsToSwitch and fixedSearchDepthOnNoFill.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "explorationFloors")

  private val targetFillRatesAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
      emptySet(), "targetFillRates")

  private val coldModeBehaviorAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "coldModeBehavior")

  /**
   * Caches the reflective constructor lookup. It is volatile so other threads see it once stored,
   * and a race on first use only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UniversalHybridConfig>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UniversalHybridConfig").append(')')
    }

  /**
   * No key is required and none rejects null, because every property is nullable. An empty object
   * yields an instance with all properties null, and unknown keys are skipped.
   */
  override fun fromJson(reader: JsonReader): UniversalHybridConfig {
    // Starts with all bits set, and reading the key at index i clears bit i. For example, "mLT" at
    // index 12 applies 0xffffefff, clearing the 0x1000 bit.
    var mask0 = -1
    var price: BigDecimal? = null
    var emaAlpha: Double? = null
    var adjustment: Double? = null
    var explorationFloors: Int? = null
    var safeFloorPercent: Double? = null
    var fillsToSwitch: Int? = null
    var targetFillRates: List<Double>? = null
    var learningRate: Double? = null
    var learningRateDecay: Double? = null
    var priorStrength: Double? = null
    var outlierZThreshold: Double? = null
    var coldModeBehavior: String? = null
    var minLearnThreshold: BigDecimal? = null
    var minPrice: BigDecimal? = null
    var emaNoFillTolerance: Double? = null
    var snapPercent: Double? = null
    var snapPercentWide: Double? = null
    var fixedSearchDepthOnNoFill: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          price = priceAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          emaAlpha = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          adjustment = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          explorationFloors = integerAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          safeFloorPercent = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          fillsToSwitch = integerAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          targetFillRates = targetFillRatesAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          learningRate = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          learningRateDecay = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          priorStrength = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          outlierZThreshold = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          coldModeBehavior = coldModeBehaviorAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          minLearnThreshold = priceAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          minPrice = priceAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          emaNoFillTolerance = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          snapPercent = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          snapPercentWide = doubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          fixedSearchDepthOnNoFill = integerAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffc0000 has bits 0 to 17 clear, so this matches only when all eighteen keys were read at
    // least once. A body with only "p" and "eA" leaves mask0 at 0xfffffffc and takes the
    // reflective branch.
    if (mask0 == 0xfffc0000.toInt()) {
      // All parameters -- we can just pass them into our constructor directly
      return UniversalHybridConfig(
        price,
        emaAlpha,
        adjustment,
        explorationFloors,
        safeFloorPercent,
        fillsToSwitch,
        targetFillRates,
        learningRate,
        learningRateDecay,
        priorStrength,
        outlierZThreshold,
        coldModeBehavior,
        minLearnThreshold,
        minPrice,
        emaNoFillTolerance,
        snapPercent,
        snapPercentWide,
        fixedSearchDepthOnNoFill
      )
    } else {
      // We have optional parameters -- we use the reflective constructor
      val localConstructor: Constructor<UniversalHybridConfig> = this.constructorRef ?:
          UniversalHybridConfig::class.java.getDeclaredConstructor(BigDecimal::class.java,
          Double::class.javaObjectType, Double::class.javaObjectType,
          Int::class.javaObjectType, Double::class.javaObjectType,
          Int::class.javaObjectType, List::class.java, Double::class.javaObjectType,
          Double::class.javaObjectType, Double::class.javaObjectType,
          Double::class.javaObjectType, String::class.java, BigDecimal::class.java,
          BigDecimal::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
          Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Stored after the first lookup, so later calls with missing keys skip
        // getDeclaredConstructor.
        this.constructorRef = it
      }
      // Passing mask0 makes Kotlin use the declared default, null, for each parameter whose bit is
      // still set. Since those locals are already null, a missing key and an explicit JSON null
      // give the same result. The final null fills the marker parameter.
      return localConstructor.newInstance(
          price,
          emaAlpha,
          adjustment,
          explorationFloors,
          safeFloorPercent,
          fillsToSwitch,
          targetFillRates,
          learningRate,
          learningRateDecay,
          priorStrength,
          outlierZThreshold,
          coldModeBehavior,
          minLearnThreshold,
          minPrice,
          emaNoFillTolerance,
          snapPercent,
          snapPercentWide,
          fixedSearchDepthOnNoFill,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all eighteen keys in options order, handing each value, null or not, to its field
   * adapter. Only a null config is refused, with a NullPointerException.
   */
  override fun toJson(writer: JsonWriter, value: UniversalHybridConfig?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("p")
    priceAdapter.toJson(writer, value.price)
    writer.name("eA")
    doubleAdapter.toJson(writer, value.emaAlpha)
    writer.name("a")
    doubleAdapter.toJson(writer, value.adjustment)
    writer.name("eF")
    integerAdapter.toJson(writer, value.explorationFloors)
    writer.name("sFP")
    doubleAdapter.toJson(writer, value.safeFloorPercent)
    writer.name("fTS")
    integerAdapter.toJson(writer, value.fillsToSwitch)
    writer.name("tFRs")
    targetFillRatesAdapter.toJson(writer, value.targetFillRates)
    writer.name("lR")
    doubleAdapter.toJson(writer, value.learningRate)
    writer.name("lRD")
    doubleAdapter.toJson(writer, value.learningRateDecay)
    writer.name("pS")
    doubleAdapter.toJson(writer, value.priorStrength)
    writer.name("oZT")
    doubleAdapter.toJson(writer, value.outlierZThreshold)
    writer.name("cMB")
    coldModeBehaviorAdapter.toJson(writer, value.coldModeBehavior)
    writer.name("mLT")
    // The shared BigDecimal adapter also writes minLearnThreshold and minPrice, mirroring how
    // fromJson reads "mLT" and "mP".
    priceAdapter.toJson(writer, value.minLearnThreshold)
    writer.name("mP")
    priceAdapter.toJson(writer, value.minPrice)
    writer.name("eNFT")
    doubleAdapter.toJson(writer, value.emaNoFillTolerance)
    writer.name("sP")
    doubleAdapter.toJson(writer, value.snapPercent)
    writer.name("sPW")
    doubleAdapter.toJson(writer, value.snapPercentWide)
    writer.name("fSDONF")
    // The last key written matches index 17 in options, the bit that 0xfffdffff clears in
    // fromJson.
    integerAdapter.toJson(writer, value.fixedSearchDepthOnNoFill)
    writer.endObject()
  }
}
