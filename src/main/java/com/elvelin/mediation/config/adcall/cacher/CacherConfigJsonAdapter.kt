/*
 * Converts CacherConfig to and from a JSON object whose keys are short abbreviations. fromJson
 * reads keys in any order into local variables and clears one bit of an Int mask for each key it
 * meets. If all 17 bits are cleared, it calls the constructor directly. Otherwise it calls the
 * constructor that takes default arguments, through reflection, and passes the mask so that
 * parameters whose keys were absent take CacherConfig's defaults. toJson writes every property
 * back under the same keys and in the same order.
 */
package com.elvelin.mediation.config.adcall.cacher

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class CacherConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CacherConfig>() {
  /**
   * The position of each name here is the index that selectName returns and the mask bit that the
   * key clears, so "mCAC" is index 0 and bit 0x1, and "fLCRBF" is index 16 and bit 0x10000.
   * Inserting or reordering a name shifts every branch, every mask constant and the full-mask
   * check below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mCAC", "tGS", "tGSg", "tGEF",
      "tGEA", "aCC", "sANFE", "e", "sANFG", "mSFPT", "uPDO", "eUC", "eLMFCS", "eLFF", "fLE",
      "fLSWPP", "fLCRBF")

  /**
   * One adapter is shared by all five Int properties. The Kotlin Int type maps to the non-null
   * primitive, so each branch that uses it turns a JSON null into an error itself.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "maxConcurrentAdCalls")

  /**
   * The boxed Double type lets this adapter return null. It serves all three timeout-grace Double
   * fields, not only the one named in the label.
   */
  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "timeoutGraceSigma")

  private val epsilonAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "epsilon")

  /**
   * It is shared by the four nullable BigDecimal properties. Epsilon, which must not be null, is
   * read through its own field and checked for null at the call site.
   */
  private val bigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "minSettingFloorPriceThreshold")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "updateOn")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "floorLossEnabled")

  @Volatile
  private var constructorCache: Constructor<CacherConfig>? = null

  override fun fromJson(reader: JsonReader): CacherConfig {
    var maxConcurrentAdCalls: Int? = 0
    var timeoutGraceSeconds: Int? = 0
    var timeoutGraceSigma: Double? = null
    var timeoutGraceEmaFactor: Double? = null
    var timeoutGraceEmaAlpha: Double? = null
    var adCacheCapacity: Int? = 0
    var sleepAfterNoFillsEpsilon: Int? = 0
    var epsilon: BigDecimal? = null
    var sleepAfterNoFillsGeneric: Int? = 0
    var minSettingFloorPriceThreshold: BigDecimal? = null
    var updateOn: String? = null
    var ecpmUpdateCap: BigDecimal? = null
    var externalLossMinFreeCacheSlots: BigDecimal? = null
    var externalLossFloorFactor: BigDecimal? = null
    var floorLossEnabled: Boolean? = null
    var floorLossSkipWhileProbePending: Boolean? = null
    var floorLossCanReturnBelowFloor: Boolean? = null
    // Bit i stands for the key at options index i and starts as 1, meaning "absent". Each branch
    // below ANDs away its own bit. The upper 15 bits are never cleared.
    var mask: Int = 0xffffffff.toInt()

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // After skipName, skipValue must consume the value too (a scalar or a whole nested
          // object or array), or the next hasNext and selectName would read that value as a name.
          reader.skipValue()
        }
        0 -> {
          // For the non-null properties, a JSON null throws Util.unexpectedNull, naming both the
          // Kotlin property and the JSON key, instead of storing null.
          maxConcurrentAdCalls = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("maxConcurrentAdCalls", "mCAC", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          timeoutGraceSeconds = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("timeoutGraceSeconds", "tGS", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          // For nullable properties, an explicit JSON null is stored and still clears the bit. The
          // result is then null rather than CacherConfig's default for that parameter.
          timeoutGraceSigma = doubleAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          timeoutGraceEmaFactor = doubleAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          timeoutGraceEmaAlpha = doubleAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          adCacheCapacity = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("adCacheCapacity", "aCC", reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          sleepAfterNoFillsEpsilon = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("sleepAfterNoFillsEpsilon", "sANFE", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          // Epsilon is the only non-null BigDecimal. Like the Int fields, a JSON null here throws
          // instead of falling back to a default.
          epsilon = epsilonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("epsilon", "e",
              reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          sleepAfterNoFillsGeneric = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("sleepAfterNoFillsGeneric", "sANFG", reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          minSettingFloorPriceThreshold = bigDecimalAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          updateOn = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffbff.toInt()
        }
        11 -> {
          ecpmUpdateCap = bigDecimalAdapter.fromJson(reader)
          mask = mask and 0xfffff7ff.toInt()
        }
        12 -> {
          externalLossMinFreeCacheSlots = bigDecimalAdapter.fromJson(reader)
          mask = mask and 0xffffefff.toInt()
        }
        13 -> {
          externalLossFloorFactor = bigDecimalAdapter.fromJson(reader)
          mask = mask and 0xffffdfff.toInt()
        }
        14 -> {
          floorLossEnabled = booleanAdapter.fromJson(reader)
          mask = mask and 0xffffbfff.toInt()
        }
        15 -> {
          floorLossSkipWhileProbePending = booleanAdapter.fromJson(reader)
          mask = mask and 0xffff7fff.toInt()
        }
        16 -> {
          floorLossCanReturnBelowFloor = booleanAdapter.fromJson(reader)
          // A duplicate key simply overwrites the local variable, so the last occurrence wins. Its
          // bit is already clear, so the mask is unchanged.
          mask = mask and 0xfffeffff.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // The value 0xfffe0000 means bits 0 to 16 are all clear, so every key was present. In that
    // case each !! below holds, because every non-null branch either assigned a value or threw.
    if (mask == 0xfffe0000.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly
      return CacherConfig(
          maxConcurrentAdCalls = maxConcurrentAdCalls!!,
          timeoutGraceSeconds = timeoutGraceSeconds!!,
          timeoutGraceSigma = timeoutGraceSigma,
          timeoutGraceEmaFactor = timeoutGraceEmaFactor,
          timeoutGraceEmaAlpha = timeoutGraceEmaAlpha,
          adCacheCapacity = adCacheCapacity!!,
          sleepAfterNoFillsEpsilon = sleepAfterNoFillsEpsilon!!,
          epsilon = epsilon!!,
          sleepAfterNoFillsGeneric = sleepAfterNoFillsGeneric!!,
          minSettingFloorPriceThreshold = minSettingFloorPriceThreshold,
          updateOn = updateOn,
          ecpmUpdateCap = ecpmUpdateCap,
          externalLossMinFreeCacheSlots = externalLossMinFreeCacheSlots,
          externalLossFloorFactor = externalLossFloorFactor,
          floorLossEnabled = floorLossEnabled,
          floorLossSkipWhileProbePending = floorLossSkipWhileProbePending,
          floorLossCanReturnBelowFloor = floorLossCanReturnBelowFloor
      )
    }
    // Reflective constructor call, but reuse the constructor if we've called it before
    val localConstructor: Constructor<CacherConfig> = this.constructorCache ?:
        CacherConfig::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Double::class.javaObjectType,
            Double::class.javaObjectType, Double::class.javaObjectType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, BigDecimal::class.java,
            Int::class.javaPrimitiveType, BigDecimal::class.java, String::class.java,
            BigDecimal::class.java, BigDecimal::class.java, BigDecimal::class.java,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorCache = it
            }
    // Kotlin's default-argument constructor takes the 17 values, then the mask, then a marker
    // argument passed as null. For each parameter whose mask bit is still 1, it ignores the passed
    // value and evaluates the declared default. For example, JSON without "e" leaves mask
    // 0xfffe0080, so epsilon takes its default.
    return localConstructor.newInstance(
        maxConcurrentAdCalls,
        timeoutGraceSeconds,
        timeoutGraceSigma,
        timeoutGraceEmaFactor,
        timeoutGraceEmaAlpha,
        adCacheCapacity,
        sleepAfterNoFillsEpsilon,
        epsilon,
        sleepAfterNoFillsGeneric,
        minSettingFloorPriceThreshold,
        updateOn,
        ecpmUpdateCap,
        externalLossMinFreeCacheSlots,
        externalLossFloorFactor,
        floorLossEnabled,
        floorLossSkipWhileProbePending,
        floorLossCanReturnBelowFloor,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: CacherConfig?) {
    if (value_ == null) {
      // Writing null is refused here. Callers that may hold a null CacherConfig need the
      // nullSafe() wrapper that the message names.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in the same order as options, and each value goes through the adapter used
    // to read it, so output from toJson parses back through fromJson. Nullable properties are
    // written as null values, and whether those pairs appear in the output depends on the writer's
    // serializeNulls setting.
    writer.name("mCAC")
    intAdapter.toJson(writer, value_.maxConcurrentAdCalls)
    writer.name("tGS")
    intAdapter.toJson(writer, value_.timeoutGraceSeconds)
    writer.name("tGSg")
    doubleAdapter.toJson(writer, value_.timeoutGraceSigma)
    writer.name("tGEF")
    doubleAdapter.toJson(writer, value_.timeoutGraceEmaFactor)
    writer.name("tGEA")
    doubleAdapter.toJson(writer, value_.timeoutGraceEmaAlpha)
    writer.name("aCC")
    intAdapter.toJson(writer, value_.adCacheCapacity)
    writer.name("sANFE")
    intAdapter.toJson(writer, value_.sleepAfterNoFillsEpsilon)
    writer.name("e")
    epsilonAdapter.toJson(writer, value_.epsilon)
    writer.name("sANFG")
    intAdapter.toJson(writer, value_.sleepAfterNoFillsGeneric)
    writer.name("mSFPT")
    bigDecimalAdapter.toJson(writer, value_.minSettingFloorPriceThreshold)
    writer.name("uPDO")
    stringAdapter.toJson(writer, value_.updateOn)
    writer.name("eUC")
    bigDecimalAdapter.toJson(writer, value_.ecpmUpdateCap)
    writer.name("eLMFCS")
    bigDecimalAdapter.toJson(writer, value_.externalLossMinFreeCacheSlots)
    writer.name("eLFF")
    bigDecimalAdapter.toJson(writer, value_.externalLossFloorFactor)
    writer.name("fLE")
    booleanAdapter.toJson(writer, value_.floorLossEnabled)
    writer.name("fLSWPP")
    booleanAdapter.toJson(writer, value_.floorLossSkipWhileProbePending)
    writer.name("fLCRBF")
    booleanAdapter.toJson(writer, value_.floorLossCanReturnBelowFloor)
    writer.endObject()
  }

  /**
   * The capacity 34 is the exact length of "GeneratedJsonAdapter(CacherConfig)": 21 characters,
   * plus 12, plus 1.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("CacherConfig").append(')') }
}
