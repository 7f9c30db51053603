/*
 * Maps a prebid meta block, which holds a single required adaptercode string, to and from
 * RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta. fromJson records in a one-bit mask whether the key
 * appeared. It calls the plain constructor when the key appeared, and a cached reflective defaults
 * constructor otherwise. toJson writes the one key.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.internal.Util

class RtbResponseBody_SeatBid_Bid_Ext_Prebid_MetaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta>() {
    /**
     * The JSON key is the lowercase adaptercode, while the property is adapterCode.
     */
    private val options: Options =
        Options.of("adaptercode")

    private val adapterCodeAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "adapterCode")

    @Volatile
    private var constructorCache: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta>? =
        null

    override fun toString(): String =
        "GeneratedJsonAdapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta)"

    override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta {
        var adapterCode: String? = null
        // Only bit 1 matters, and while it is set adaptercode has not appeared.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is rejected, so adapterCode is non-null whenever this key was
                    // read.
                    adapterCode = adapterCodeAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("adapterCode", "adaptercode", reader)
                    // Assigning -2 is the same as clearing bit 1 from -1, because this adapter
                    // clears no other bit.
                    mask = -2
                }
            }
        }
        reader.endObject()
        // -2 means the key was read and adapterCode holds a non-null value, so the assertion
        // cannot fail.
        if (mask == -2) {
            return RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta(adapterCode = adapterCode!!)
        } else {
            // Properties missing from the JSON take the constructor's defaults via the mask.
            val localConstructor: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta> =
                this.constructorCache ?: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta::class.java.getDeclaredConstructor(
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorCache = it
                }
            // Reached only when the key was absent, so adapterCode is still null and mask -1 makes
            // the constructor use the declared default instead.
            return localConstructor.newInstance(adapterCode as Any?, mask as Any?, null as Any?)
        }
    }

    override fun toJson(writer: JsonWriter, value: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("adaptercode")
        // Writes the property under the lowercase key that fromJson reads.
        this.adapterCodeAdapter.toJson(writer, value.adapterCode)
        writer.endObject()
    }
}
