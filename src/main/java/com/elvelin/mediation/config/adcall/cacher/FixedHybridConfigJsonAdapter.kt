/*
 * Converts FixedHybridConfig to and from a JSON object with abbreviated keys. fromJson matches
 * each key against options, stores the value in a local variable and clears that key's bit in an
 * Int mask. When all 16 keys were present, it builds the object with a normal constructor call.
 * Otherwise it uses a cached reflective default-argument constructor and passes the mask so absent
 * keys take their declared defaults. Every property is nullable, so no key turns a JSON null into
 * an error, and toJson writes all 16 keys back in the same order.
 */
package com.elvelin.mediation.config.adcall.cacher

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class FixedHybridConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FixedHybridConfig>() {
  /**
   * Each name's position is the selectName index and the mask bit it clears, from "p" at bit 0x1
   * to "sP" at bit 0x8000. Reordering this list without updating the branches and mask constants
   * would mix up the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("p", "eA", "a", "eF", "sFP", "fTS",
      "tFRs", "lR", "lRD", "pS", "oZT", "cMB", "mLT", "mP", "eNFT", "sP")

  /**
   * This one BigDecimal adapter reads and writes price, minLearnThreshold and minPrice.
   */
  private val priceAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "price")

  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "emaAlpha")

  /**
   * The adapter is obtained for the boxed Int type so it can return null. It serves both
   * explorationFloors and fillsToSwitch.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "explorationFloors")

  /**
   * The parameterized List<Double> type makes Moshi produce a list adapter that delegates each
   * element to a Double adapter. A JSON null for the whole array yields a null list.
   */
  private val targetFillRatesAdapter: JsonAdapter<List<Double>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
      emptySet(), "targetFillRates")

  private val coldModeBehaviorAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "coldModeBehavior")

  @Volatile
  private var constructorCache: Constructor<FixedHybridConfig>? = null

  override fun fromJson(reader: JsonReader): FixedHybridConfig {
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
    // Bit i of the mask marks the key at options index i as still absent. Only the low 16 bits are
    // ever cleared.
    var mask: Int = 0xffffffff.toInt()

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed name and value, including nested structures, so extra
          // server-side fields do not break parsing.
          reader.skipValue()
        }
        0 -> {
          // Unlike the non-null fields in CacherConfigJsonAdapter, a JSON null is stored as is and
          // the bit is still cleared. Since FixedHybridConfig declares every default as null, an
          // absent key and an explicit null end in the same value.
          price = priceAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          emaAlpha = doubleAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          adjustment = doubleAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          explorationFloors = integerAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          safeFloorPercent = doubleAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          fillsToSwitch = integerAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          targetFillRates = targetFillRatesAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          learningRate = doubleAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          learningRateDecay = doubleAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          priorStrength = doubleAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          outlierZThreshold = doubleAdapter.fromJson(reader)
          mask = mask and 0xfffffbff.toInt()
        }
        11 -> {
          coldModeBehavior = coldModeBehaviorAdapter.fromJson(reader)
          mask = mask and 0xfffff7ff.toInt()
        }
        12 -> {
          minLearnThreshold = priceAdapter.fromJson(reader)
          mask = mask and 0xffffefff.toInt()
        }
        13 -> {
          minPrice = priceAdapter.fromJson(reader)
          mask = mask and 0xffffdfff.toInt()
        }
        14 -> {
          emaNoFillTolerance = doubleAdapter.fromJson(reader)
          mask = mask and 0xffffbfff.toInt()
        }
        15 -> {
          snapPercent = doubleAdapter.fromJson(reader)
          mask = mask and 0xffff7fff.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // The value 0xffff0000 means bits 0 to 15 are all clear, so every one of the 16 keys was seen
    // at least once and no default is needed.
    if (mask == 0xffff0000.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly
      return FixedHybridConfig(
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
          emaNoFillTolerance = emaNoFillTolerance,
          snapPercent = snapPercent
      )
    }
    // Reflective constructor call, but reuse the constructor if we've called it before
    val localConstructor: Constructor<FixedHybridConfig> = this.constructorCache ?:
        FixedHybridConfig::class.java.getDeclaredConstructor(BigDecimal::class.java,
            Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType,
            Double::class.javaObjectType, Int::class.javaObjectType, List::class.java,
            Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
            Double::class.javaObjectType, String::class.java, BigDecimal::class.java,
            BigDecimal::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // The parameter types must match FixedHybridConfig's constructor order, followed by
              // the Int mask and the marker. The list is raw List because generic arguments are
              // erased at runtime.
              this.constructorCache = it
            }
    // For example, {"p": 1.5} leaves mask 0xfffffffe, so only price is taken from the arguments
    // and the other 15 parameters use their declared null defaults. The trailing null fills the
    // marker parameter.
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
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: FixedHybridConfig?) {
    if (value_ == null) {
      // A null FixedHybridConfig is rejected rather than written as JSON null. Callers must wrap
      // the adapter with nullSafe() for that.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every property is written, including nulls, under the same keys and adapters fromJson uses,
    // so a written object parses back to an equal FixedHybridConfig. Whether null pairs are
    // emitted depends on the writer's serializeNulls setting.
    writer.name("p")
    priceAdapter.toJson(writer, value_.price)
    writer.name("eA")
    doubleAdapter.toJson(writer, value_.emaAlpha)
    writer.name("a")
    doubleAdapter.toJson(writer, value_.adjustment)
    writer.name("eF")
    integerAdapter.toJson(writer, value_.explorationFloors)
    writer.name("sFP")
    doubleAdapter.toJson(writer, value_.safeFloorPercent)
    writer.name("fTS")
    integerAdapter.toJson(writer, value_.fillsToSwitch)
    writer.name("tFRs")
    targetFillRatesAdapter.toJson(writer, value_.targetFillRates)
    writer.name("lR")
    doubleAdapter.toJson(writer, value_.learningRate)
    writer.name("lRD")
    doubleAdapter.toJson(writer, value_.learningRateDecay)
    writer.name("pS")
    doubleAdapter.toJson(writer, value_.priorStrength)
    writer.name("oZT")
    doubleAdapter.toJson(writer, value_.outlierZThreshold)
    writer.name("cMB")
    coldModeBehaviorAdapter.toJson(writer, value_.coldModeBehavior)
    writer.name("mLT")
    priceAdapter.toJson(writer, value_.minLearnThreshold)
    writer.name("mP")
    priceAdapter.toJson(writer, value_.minPrice)
    writer.name("eNFT")
    doubleAdapter.toJson(writer, value_.emaNoFillTolerance)
    writer.name("sP")
    doubleAdapter.toJson(writer, value_.snapPercent)
    writer.endObject()
  }

  /**
   * The capacity 39 equals the length of "GeneratedJsonAdapter(FixedHybridConfig)": 21 characters,
   * plus 17, plus 1.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("FixedHybridConfig").append(')') }
}
