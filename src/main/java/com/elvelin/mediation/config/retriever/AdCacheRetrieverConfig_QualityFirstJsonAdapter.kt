/*
 * Converts AdCacheRetrieverConfig.QualityFirst to and from JSON with Moshi, using one key, p, for
 * the priorityNetworks list. fromJson records in mask0 whether p came. It picks the plain
 * constructor if so, else the defaults constructor that supplies an empty list.
 */
package com.elvelin.mediation.config.retriever

import com.elvelin.mediation.config.retriever.AdCacheRetrieverConfig.QualityFirst
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdCacheRetrieverConfig_QualityFirstJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<QualityFirst>() {
  val options: Options = Options.of("p")

  val priorityNetworksAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "priorityNetworks")

  @Volatile
  var cachedConstructor: Constructor<QualityFirst>? = null

  override fun fromJson(reader: JsonReader): QualityFirst {
    var priorityNetworks: List<String>? = null
    // Bit 0 stays set unless p is read; only bit 0 matters for this class.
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
          // p: null throws rather than falling back to the empty-list default.
          priorityNetworks = priorityNetworksAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priorityNetworks",
              "p", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        else -> { }
      }
    }
    reader.endObject()

    // -2 is -1 with bit 0 cleared, so p was present and priorityNetworks is non-null.
    if (mask0 == -2) {
      // All parameters with defaults are set, invoke the constructor directly
      return QualityFirst(
          priorityNetworks = priorityNetworks!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (cached after first use)
      val localConstructor = cachedConstructor ?:
          AdCacheRetrieverConfig.QualityFirst::class.java.getDeclaredConstructor(List::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              cachedConstructor = it
          }
      // With p absent, mask0 is still -1, so bit 0 makes the constructor ignore the null passed
      // and use emptyList().
      return localConstructor.newInstance(
          priorityNetworks,
          mask0,
          null
      )
    }
  }

  /**
   * Always writes p, even when the list is empty.
   */
  override fun toJson(writer: JsonWriter, value: QualityFirst?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("p")
    priorityNetworksAdapter.toJson(writer, value.priorityNetworks)
    writer.endObject()
  }

  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("AdCacheRetrieverConfig.QualityFirst").append(')')
  }
}
