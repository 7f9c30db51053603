/*
 * Converts AdUnitConfig to and from JSON with Moshi. fromJson stores each known key's value in a
 * local and clears that key's bit in mask0. The final mask picks the plain constructor when all
 * five keys came, or the defaults constructor otherwise. toJson writes all five keys in options
 * order.
 */
package com.elvelin.mediation.config.adunit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import com.elvelin.mediation.config.retriever.AdCacheRetrieverConfig
import com.elvelin.mediation.config.adcall.AdCallConfig

class AdUnitConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AdUnitConfig>() {
  /**
   * selectName returns a key's index in this list, so this order must match the when branches in
   * fromJson.
   */
  val options: Options = Options.of("i", "t", "aCR", "lCTS", "aC")

  val displayNameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "displayName")

  val adCacheRetrieverAdapter: JsonAdapter<AdCacheRetrieverConfig> =
      moshi.adapter(AdCacheRetrieverConfig::class.java, emptySet(), "adCacheRetriever")

  val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "loadCallTimeoutSeconds")

  val nullableAdCallAdapter: JsonAdapter<AdCallConfig?> = moshi.adapter(AdCallConfig::class.java, emptySet(), "adCall")

  /**
   * Volatile so other threads see a stored constructor; a race between threads only repeats the
   * lookup.
   */
  @Volatile
  var cachedConstructor: Constructor<AdUnitConfig>? = null

  override fun fromJson(reader: JsonReader): AdUnitConfig {
    var displayName: String? = null
    var type: String? = null
    var adCacheRetriever: AdCacheRetrieverConfig? = null
    var loadCallTimeoutSeconds: Int? = null
    var adCall: AdCallConfig? = null
    // All bits start set. Bits 0 to 4 follow the options order and are cleared as keys are read,
    // so a bit left set means the parameter uses its default.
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
          // An explicit null throws instead of falling back to the empty default, and a repeated
          // key overwrites the earlier value.
          displayName = displayNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName", "i", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          type = displayNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "t", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          adCacheRetriever = adCacheRetrieverAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adCacheRetriever",
              "aCR", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // A null here still clears the bit, so lCTS: null ends the same as an absent lCTS.
          loadCallTimeoutSeconds = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          adCall = nullableAdCallAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        else -> { }
      }
    }
    reader.endObject()

    // 0xffffffe0 is -1 with bits 0 to 4 cleared. The !! calls hold because i, t and aCR clear
    // their bits only after a non-null read.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AdUnitConfig(
          displayName = displayName!!,
          type = type!!,
          adCacheRetriever = adCacheRetriever!!,
          loadCallTimeoutSeconds = loadCallTimeoutSeconds,
          adCall = adCall
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (cached after first use)
      val localConstructor = cachedConstructor ?: AdUnitConfig::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, AdCacheRetrieverConfig::class.java, Int::class.javaObjectType, AdCallConfig::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { cachedConstructor = it }
      // Example: with only i and aC present, mask0 is 0xffffffee. Bits 1 to 3 make the constructor
      // use an empty type, DefaultAdCacheRetriever and a null timeout, ignoring the nulls passed
      // for them.
      return localConstructor.newInstance(
          displayName,
          type,
          adCacheRetriever,
          loadCallTimeoutSeconds,
          adCall,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: AdUnitConfig?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("i")
    displayNameAdapter.toJson(writer, value.displayName)

    writer.name("t")
    displayNameAdapter.toJson(writer, value.type)

    writer.name("aCR")
    adCacheRetrieverAdapter.toJson(writer, value.adCacheRetriever)

    writer.name("lCTS")
    nullableIntAdapter.toJson(writer, value.loadCallTimeoutSeconds)

    writer.name("aC")
    nullableAdCallAdapter.toJson(writer, value.adCall)

    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AdUnitConfig").append(')')
  }
}
