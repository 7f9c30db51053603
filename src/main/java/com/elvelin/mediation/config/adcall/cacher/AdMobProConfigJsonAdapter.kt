/*
 * Converts AdMobProConfig to and from a JSON object keyed by the short names in options. Reading
 * walks the object once and passes each recognised value to a Moshi adapter for its type. It also
 * clears one bit of a mask for each parameter it sees. If all nineteen were present, the data
 * class constructor is called directly. Otherwise the Kotlin defaults constructor is looked up by
 * reflection, cached and handed the mask, so absent parameters take their declared defaults;
 * writing emits every key in the same order as options.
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

class AdMobProConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AdMobProConfig>() {
  /**
   * Position in this list is the index selectName returns, so case 0 in fromJson handles the first
   * name and case 18 the last; reordering or inserting a name means renumbering the cases and the
   * mask bits to match.
   */
  private val options: Options = Options.of("p", "eA", "a", "eF", "sFP", "fTS", "tFRs", "lR", "lRD", "pS",
      "oZT", "cMB", "mLT", "mP", "eNFT", "sP", "sPW", "fSDONF", "mGs")

  /**
   * One adapter per value type is shared by every field of that type, so priceAdapter also reads
   * and writes minLearnThreshold and minPrice; the name argument is the first field that uses it.
   */
  private val priceAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "price")

  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "emaAlpha")

  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "explorationFloors")

  /**
   * List adapters are built from a parameterized type because List::class alone carries no element
   * type.
   */
  private val doubleListAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Double::class.javaObjectType), emptySet(), "targetFillRates")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "coldModeBehavior")

  private val mediationGroupsAdapter: JsonAdapter<List<MediationGroupConfig>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MediationGroupConfig::class.java),
      emptySet(), "mediationGroups")

  @Volatile
  private var constructorCache: Constructor<AdMobProConfig>? = null

  /**
   * Reads one JSON object; a missing key and a key whose value is null both end as null here,
   * because every field's default is null.
   */
  override fun fromJson(reader: JsonReader): AdMobProConfig {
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
    var mediationGroups: List<MediationGroupConfig>? = null
    // All bits start set, meaning use the default for every parameter; bit i is cleared when the
    // i-th name in options is read. An explicit JSON null still clears the bit, so that field is
    // passed as null rather than defaulted, and a repeated key keeps its last value.
    var mask0 = -1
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
          targetFillRates = doubleListAdapter.fromJson(reader)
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
          coldModeBehavior = stringAdapter.fromJson(reader)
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
        18 -> {
          mediationGroups = mediationGroupsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: selectName returns -1 without consuming the unmatched name, so
          // the name and then its whole value, nested objects included, must be skipped to keep
          // the reader aligned.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfff80000 has exactly the low 19 bits clear, so it means every name was read. For example,
    // JSON with just "p" and "eA" leaves mask0 at 0xfffffffc, and the reflective path below runs.
    if (mask0 == 0xfff80000.toInt()) {
      return AdMobProConfig(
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
        snapPercent = snapPercent,
        snapPercentWide = snapPercentWide,
        fixedSearchDepthOnNoFill = fixedSearchDepthOnNoFill,
        mediationGroups = mediationGroups)
    }
    // Kotlin's synthetic defaults constructor takes the nineteen declared parameters, an Int mask
    // whose set bits select defaults, and a DefaultConstructorMarker; the types must match the
    // data class order exactly, or getDeclaredConstructor throws NoSuchMethodException.
    val localConstructor = constructorCache ?: AdMobProConfig::class.java.getDeclaredConstructor(
            BigDecimal::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
            Int::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType,
            List::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
            Double::class.javaObjectType, Double::class.javaObjectType, String::class.java,
            BigDecimal::class.java, BigDecimal::class.java, Double::class.javaObjectType,
            Double::class.javaObjectType, Double::class.javaObjectType,
            Int::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
    // The trailing null fills the marker slot, which only serves to tell this constructor apart
    // from the public one.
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
        mediationGroups,
        mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value_: AdMobProConfig?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    // Every field is written with its name, even when null; whether a null entry appears in the
    // output depends on the writer's serializeNulls setting, since Moshi's JsonWriter otherwise
    // drops a name followed by null.
    writer.beginObject()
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
    doubleListAdapter.toJson(writer, value_.targetFillRates)
    writer.name("lR")
    doubleAdapter.toJson(writer, value_.learningRate)
    writer.name("lRD")
    doubleAdapter.toJson(writer, value_.learningRateDecay)
    writer.name("pS")
    doubleAdapter.toJson(writer, value_.priorStrength)
    writer.name("oZT")
    doubleAdapter.toJson(writer, value_.outlierZThreshold)
    writer.name("cMB")
    stringAdapter.toJson(writer, value_.coldModeBehavior)
    writer.name("mLT")
    priceAdapter.toJson(writer, value_.minLearnThreshold)
    writer.name("mP")
    priceAdapter.toJson(writer, value_.minPrice)
    writer.name("eNFT")
    doubleAdapter.toJson(writer, value_.emaNoFillTolerance)
    writer.name("sP")
    doubleAdapter.toJson(writer, value_.snapPercent)
    writer.name("sPW")
    doubleAdapter.toJson(writer, value_.snapPercentWide)
    writer.name("fSDONF")
    integerAdapter.toJson(writer, value_.fixedSearchDepthOnNoFill)
    writer.name("mGs")
    mediationGroupsAdapter.toJson(writer, value_.mediationGroups)
    writer.endObject()
  }

  /**
   * Capacity 36 is the exact length of the result: 21 characters of "GeneratedJsonAdapter(", 14 of
   * the class name and the closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("AdMobProConfig").append(')') }
}
