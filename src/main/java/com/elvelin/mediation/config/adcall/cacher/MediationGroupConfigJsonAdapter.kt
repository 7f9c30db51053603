/*
 * Converts MediationGroupConfig to and from JSON with the keys "id" and "pP". It tracks which keys
 * were seen in a bit mask. It takes the direct constructor when both keys were seen, and otherwise
 * uses the reflective default-argument constructor. An explicit null for id is rejected, while a
 * missing id falls back to its empty default.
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
import com.squareup.moshi.internal.Util

@Suppress("unused")
class MediationGroupConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MediationGroupConfig>() {
  /**
   * Index 0 is "id" and index 1 is "pP"; the when branches in fromJson depend on this order.
   */
  private val options: Options = Options.of("id", "pP")

  private val idAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

  private val pricePointAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "pricePoint")

  @Volatile
  private var constructorRef: Constructor<MediationGroupConfig>? = null

  override fun fromJson(reader: JsonReader): MediationGroupConfig {
    var id: String? = null
    var pricePoint: BigDecimal? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // id is non-nullable, so a JSON null here throws instead of being stored; pricePoint
          // accepts null.
          id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0x00000001.inv()
        }
        1 -> {
          pricePoint = pricePointAdapter.fromJson(reader)
          mask = mask and 0x00000002.inv()
        }
      }
    }
    reader.endObject()
    // Clearing bits 0x1 and 0x2 from -1 gives -4. On this path id is non-null because a null value
    // would already have thrown.
    return if (mask == -4) {
      MediationGroupConfig(
          
          id = id!!,
          pricePoint = pricePoint
      )
    } else {
      // Example: {"pP":"1.5"} gives mask -3, so bit 0 stays set and the constructor fills id with
      // its default "". The parameter types must match (String, BigDecimal, int mask, marker).
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MediationGroupConfig> = this.constructorRef ?:
          MediationGroupConfig::class.java.getDeclaredConstructor(String::class.java,
          BigDecimal::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).apply {
          this@MediationGroupConfigJsonAdapter.constructorRef = this
          }
      localConstructor.newInstance(
          /* id = */ id,
          /* pP = */ pricePoint,
          /* mask = */ mask,
          /* marker = */ null
      )
    }
  }

  /**
   * A null value is passed to Preconditions.fail and the method returns without writing, so
   * nullable use needs nullSafe().
   */
  override fun toJson(writer: JsonWriter, `value_`: MediationGroupConfig?) {
    if (`value_` == null) {
      Preconditions.fail("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, `value_`.id)
    writer.name("pP")
    pricePointAdapter.toJson(writer, `value_`.pricePoint)
    writer.endObject()
  }

  override fun toString(): String =
      StringFormats.build(42, "GeneratedJsonAdapter(MediationGroupConfig)")
}
