/*
 * Converts HybridDynamicConfig to and from a JSON object whose keys are short names such as "p"
 * for price and "eA" for emaAlpha. Reading records each key it finds in a bit mask. When every key
 * appears, it calls the plain constructor. Otherwise it calls Kotlin's synthetic default-argument
 * constructor through reflection, so missing properties keep their defaults. The value adapters
 * are resolved once from the Moshi instance and shared by all fields of the same type. Writing
 * emits all fifteen keys in a fixed order.
 */
package com.elvelin.mediation.config.adcall.cacher

import java.lang.reflect.Constructor
import java.math.BigDecimal
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import unnamed.Preconditions
import unnamed.StringFormats
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class HybridDynamicConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<HybridDynamicConfig>() {
  /**
   * The position of each key here is the index that selectName returns, and the when branches in
   * fromJson depend on that order, so reordering this list means renumbering those branches.
   */
  private val options: Options =
      Options.of("p", "eA", "a", "eF", "sFP", "fTS", "tFRs", "lR", "lRD", "pS", "oZT", "cMB", "mLT", "mP", "eNFT")

  /**
   * Reused for every BigDecimal field (price, minLearnThreshold, minPrice); the name argument only
   * labels lookup errors.
   */
  private val priceAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "price")

  /**
   * Boxed Double, so a JSON null decodes to null instead of failing; this is shared by all nine
   * Double fields.
   */
  private val doubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "emaAlpha")

  private val integerAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "explorationFloors")

  private val listOfDoubleAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter(
          Types.newParameterizedType(
              List::class.java,
              Double::class.javaObjectType
          ),
          emptySet(),
          "targetFillRates"
      )

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "coldModeBehavior")

  /**
   * Lazily filled with the reflective default-argument constructor. Concurrent first reads may
   * each look it up, and each stores an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<HybridDynamicConfig>? = null

  override fun fromJson(reader: JsonReader): HybridDynamicConfig {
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
    // All 32 bits start set; each key that is read clears its own bit, so bit i stays set only if
    // property i was absent.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are consumed and ignored, so extra fields in the JSON do not break
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null is stored and still clears the bit, so it counts as supplied. If
          // a key repeats, the last value wins.
          price = priceAdapter.fromJson(reader)
          mask = mask and 0x00000001.inv()
        }
        1 -> {
          emaAlpha = doubleAdapter.fromJson(reader)
          mask = mask and 0x00000002.inv()
        }
        2 -> {
          adjustment = doubleAdapter.fromJson(reader)
          mask = mask and 0x00000004.inv()
        }
        3 -> {
          explorationFloors = integerAdapter.fromJson(reader)
          mask = mask and 0x00000008.inv()
        }
        4 -> {
          safeFloorPercent = doubleAdapter.fromJson(reader)
          mask = mask and 0x00000010.inv()
        }
        5 -> {
          fillsToSwitch = integerAdapter.fromJson(reader)
          mask = mask and 0x00000020.inv()
        }
        6 -> {
          targetFillRates = listOfDoubleAdapter.fromJson(reader)
          mask = mask and 0x00000040.inv()
        }
        7 -> {
          learningRate = doubleAdapter.fromJson(reader)
          mask = mask and 0x00000080.inv()
        }
        8 -> {
          learningRateDecay = doubleAdapter.fromJson(reader)
          mask = mask and 0x00000100.inv()
        }
        9 -> {
          priorStrength = doubleAdapter.fromJson(reader)
          mask = mask and 0x00000200.inv()
        }
        10 -> {
          outlierZThreshold = doubleAdapter.fromJson(reader)
          mask = mask and 0x00000400.inv()
        }
        11 -> {
          coldModeBehavior = stringAdapter.fromJson(reader)
          mask = mask and 0x00000800.inv()
        }
        12 -> {
          minLearnThreshold = priceAdapter.fromJson(reader)
          mask = mask and 0x00001000.inv()
        }
        13 -> {
          minPrice = priceAdapter.fromJson(reader)
          mask = mask and 0x00002000.inv()
        }
        14 -> {
          emaNoFillTolerance = doubleAdapter.fromJson(reader)
          mask = mask and 0x00004000.inv()
        }
      }
    }
    // With all fifteen bits 0x1 through 0x4000 cleared, the mask is -1 with its low 15 bits
    // zeroed, which is -32768.
    reader.endObject()
    // All fifteen properties present: call the primary constructor directly
    return if (mask == -32768) {
      HybridDynamicConfig(
          price = price,
          emaAlpha = emaAlpha,
          adjustment = adjustment,
          explorationFloors = explorationFloors,
          safeFloorPercent = safeFloorPercent,
          fillsToSwitch = fillsToSwitch,
          targetFillRates = targetFillRates,
          learningRate = learningRate,
          learningRateDecay = learningRateDecay,
          priorStrength = priorStrength,
          outlierZThreshold = outlierZThreshold,
          coldModeBehavior = coldModeBehavior,
          minLearnThreshold = minLearnThreshold,
          minPrice = minPrice,
          emaNoFillTolerance = emaNoFillTolerance
      )
    } else {
      // Example: {"p":"2.0","eA":0.3} leaves mask = -4, so this path runs and the 13 still-set
      // bits make those parameters take their defaults. The parameter list must match the data
      // class's property order and types, followed by the int mask and the marker, or
      // getDeclaredConstructor throws.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<HybridDynamicConfig> = this.constructorRef ?:
          HybridDynamicConfig::class.java.getDeclaredConstructor(BigDecimal::class.java,
          Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType,
          Double::class.javaObjectType, Int::class.javaObjectType, List::class.java,
          Double::class.javaObjectType, Double::class.javaObjectType,
          Double::class.javaObjectType, Double::class.javaObjectType,
          String::class.java, BigDecimal::class.java,
          BigDecimal::class.java, Double::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
        ).apply {
          // Caches the constructor so the reflective lookup runs at most once per adapter in the
          // usual case.
          this@HybridDynamicConfigJsonAdapter.constructorRef = this
          }
      // The marker slot is null; the synthetic constructor only needs the argument to select its
      // signature.
      localConstructor.newInstance(
          /* p = */ price,
          /* eA = */ emaAlpha,
          /* a = */ adjustment,
          /* eF = */ explorationFloors,
          /* sFP = */ safeFloorPercent,
          /* fTS = */ fillsToSwitch,
          /* tFRs = */ targetFillRates,
          /* lR = */ learningRate,
          /* lRD = */ learningRateDecay,
          /* pS = */ priorStrength,
          /* oZT = */ outlierZThreshold,
          /* cMB = */ coldModeBehavior,
          /* mLT = */ minLearnThreshold,
          /* mP = */ minPrice,
          /* eNFT = */ emaNoFillTolerance,
          /* mask = */ mask,
          /* marker = */ null
      )
    }
  }

  /**
   * A null value is reported through Preconditions.fail and the method returns without writing
   * anything, so callers that need nulls must use nullSafe().
   */
  override fun toJson(writer: JsonWriter, `value_`: HybridDynamicConfig?) {
    if (`value_` == null) {
      Preconditions.fail("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    // All keys are written even when their values are null; whether null entries appear in the
    // output depends on the writer's null-serialization setting.
    writer.beginObject()
    writer.name("p")
    priceAdapter.toJson(writer, `value_`.price)
    writer.name("eA")
    doubleAdapter.toJson(writer, `value_`.emaAlpha)
    writer.name("a")
    doubleAdapter.toJson(writer, `value_`.adjustment)
    writer.name("eF")
    integerAdapter.toJson(writer, `value_`.explorationFloors)
    writer.name("sFP")
    doubleAdapter.toJson(writer, `value_`.safeFloorPercent)
    writer.name("fTS")
    integerAdapter.toJson(writer, `value_`.fillsToSwitch)
    writer.name("tFRs")
    listOfDoubleAdapter.toJson(writer, `value_`.targetFillRates)
    writer.name("lR")
    doubleAdapter.toJson(writer, `value_`.learningRate)
    writer.name("lRD")
    doubleAdapter.toJson(writer, `value_`.learningRateDecay)
    writer.name("pS")
    doubleAdapter.toJson(writer, `value_`.priorStrength)
    writer.name("oZT")
    doubleAdapter.toJson(writer, `value_`.outlierZThreshold)
    writer.name("cMB")
    stringAdapter.toJson(writer, `value_`.coldModeBehavior)
    writer.name("mLT")
    priceAdapter.toJson(writer, `value_`.minLearnThreshold)
    writer.name("mP")
    priceAdapter.toJson(writer, `value_`.minPrice)
    writer.name("eNFT")
    doubleAdapter.toJson(writer, `value_`.emaNoFillTolerance)
    writer.endObject()
  }

  override fun toString(): String =
      StringFormats.build(41, "GeneratedJsonAdapter(HybridDynamicConfig)")
}
