/*
 * Converts Banner to and from JSON, sending the list fields to list adapters and the three Ints to
 * one shared Int adapter. fromJson reads keys in any order, requires w, h and pos to be present
 * and non-null, and lets format and api be null. Because battr has a default value, a bit mask
 * records whether it was read. If it was, the primary constructor is called. If not, a cached
 * synthetic defaults constructor is called by reflection so that Banner's own default applies.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BannerJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Banner>() {
  /**
   * The indexes follow this order, so battr is option 5, which matches bit 5 of the mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("format", "w", "h", "api",
      "pos", "battr")

  private val formatListAdapter: JsonAdapter<List<BannerFormat>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      BannerFormat::class.java), emptySet(), "format")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "width")

  private val integerListAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Int::class.javaObjectType), emptySet(), "api")

  /**
   * The constructor is looked up by reflection once and then cached. Volatile lets other threads
   * see the stored value, and two threads racing here only repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Banner>? = null

  override fun toString(): String = "GeneratedJsonAdapter(Banner)"

  override fun fromJson(reader: JsonReader): Banner {
    var format: List<BannerFormat>? = null
    var width: Int? = null
    var height: Int? = null
    var api: List<Int>? = null
    var positionOnScreen: Int? = null
    var blockedCreativeAttributes: List<Int>? = null
    reader.beginObject()
    // Every bit starts set, meaning each defaulted parameter is still unset, and only bit 5, for
    // battr, is ever cleared.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> format = formatListAdapter.fromJson(reader)
        1 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "w", reader)
        2 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "h",
            reader)
        3 -> api = integerListAdapter.fromJson(reader)
        4 -> positionOnScreen = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("positionOnScreen", "pos", reader)
        5 -> {
          blockedCreativeAttributes = integerListAdapter.fromJson(reader)
          // 0xffffffdf is -1 with bit 5 (value 32) cleared, which marks battr as supplied even
          // when its JSON value was null.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xffffffdf only if battr was seen, so the direct call passes the value that
    // was read. Without battr the mask stays -1 and the else branch runs.
    if (mask0 == 0xffffffdf.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return Banner(
        format,
        width ?: throw Util.missingProperty("width", "w", reader),
        height ?: throw Util.missingProperty("height", "h", reader),
        api,
        positionOnScreen ?: throw Util.missingProperty("positionOnScreen", "pos",
            reader),
        blockedCreativeAttributes
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Banner> = this.constructorRef ?:
          Banner::class.java.getDeclaredConstructor(List::class.java,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java,
              Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments are the six fields, then the mask that tells the synthetic constructor which
      // defaults to apply, then null for the marker parameter.
      return localConstructor.newInstance(
          format,
          width ?: throw Util.missingProperty("width", "w", reader),
          height ?: throw Util.missingProperty("height", "h", reader),
          api,
          positionOnScreen ?: throw Util.missingProperty("positionOnScreen", "pos",
              reader),
          blockedCreativeAttributes,
          mask0,
          null)
    }
  }

  /**
   * Writes all six keys in a fixed order. The nullable lists are passed to their adapters
   * unchanged, so how a null list is written depends on those adapters.
   */
  override fun toJson(writer: JsonWriter, value: Banner?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("format")
    formatListAdapter.toJson(writer, value.format)
    writer.name("w")
    intAdapter.toJson(writer, value.width)
    writer.name("h")
    intAdapter.toJson(writer, value.height)
    writer.name("api")
    integerListAdapter.toJson(writer, value.api)
    writer.name("pos")
    intAdapter.toJson(writer, value.positionOnScreen)
    writer.name("battr")
    integerListAdapter.toJson(writer, value.blockedCreativeAttributes)
    writer.endObject()
  }
}
