/*
 * Reads and writes DspCreative.DreamBubble as a JSON object with the keys mraid, vast and options,
 * handing each value to the adapter Moshi supplies for its type. fromJson records in a bit mask
 * which keys appeared. When all three appeared it calls the constructor directly; otherwise it
 * calls the Kotlin defaults constructor through reflection, so absent keys take their declared
 * defaults. That constructor is looked up once and cached for later calls.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import com.elvelin.sirius.adapters.rtb.communication.dto.DspCreative.DreamBubble
import com.elvelin.sirius.adapters.rtb.communication.dto.DspCreative.DreamBubble.Options
import com.elvelin.sirius.adapters.rtb.communication.dto.DspCreative.ManualNews.Mraid
import com.elvelin.sirius.adapters.rtb.communication.dto.DspCreative.ManualNews.Vast
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class DspCreative_DreamBubbleJsonAdapter(moshi: Moshi) : JsonAdapter<DreamBubble>() {
  private val options: JsonReader.Options = JsonReader.Options.of("mraid", "vast", "options")

  private val nullableMraidAdapter: JsonAdapter<Mraid?> = moshi.adapter<Mraid?>(Mraid::class.java,
      emptySet(), "mraid")

  private val nullableVastAdapter: JsonAdapter<Vast?> = moshi.adapter<Vast?>(Vast::class.java,
      emptySet(), "vast")

  private val nullableOptionsAdapter: JsonAdapter<Options?> = moshi.adapter<Options?>(Options::class.java,
      emptySet(), "options")

  /**
   * Volatile so a constructor cached by one thread is seen by others; two racing threads may both
   * look it up and each store an equal result.
   */
  @Volatile
  private var constructorRef: Constructor<DreamBubble>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("DspCreative.DreamBubble").append(')')
  }

  override fun fromJson(reader: JsonReader): DreamBubble {
    var mraid: Mraid? = null
    var vast: Vast? = null
    var options: Options? = null
    // Starts with every bit set. Bits 0, 1 and 2 are cleared when mraid, vast and options are
    // read, even when the JSON value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          mraid = nullableMraidAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          vast = nullableVastAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          options = nullableOptionsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Matches only when the three low bits are cleared. For example, a body with just mraid leaves
    // mask0 as 0xfffffffe, so the reflective path runs with bits 1 and 2 still set, telling the
    // constructor to default vast and options.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DreamBubble(
          mraid = mraid,
          vast = vast,
          options = options
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST", "RedundantSuppression")
    val localConstructor: Constructor<DreamBubble> = this.constructorRef ?:
        DreamBubble::class.java.getDeclaredConstructor(Mraid::class.java, Vast::class.java,
        Options::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also {
      this.constructorRef = it
    }
    // The trailing null fills the DefaultConstructorMarker parameter, which exists only to keep
    // this constructor's signature distinct.
    return localConstructor.newInstance(
        mraid,
        vast,
        options,
        mask0,
        null
    )

  }

  override fun toJson(writer: JsonWriter, value_: DreamBubble?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mraid")
    nullableMraidAdapter.toJson(writer, value_.mraid)
    writer.name("vast")
    nullableVastAdapter.toJson(writer, value_.vast)
    writer.name("options")
    nullableOptionsAdapter.toJson(writer, value_.options)
    writer.endObject()
  }
}
