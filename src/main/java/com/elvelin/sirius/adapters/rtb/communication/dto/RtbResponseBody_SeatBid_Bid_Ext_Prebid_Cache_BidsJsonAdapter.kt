/*
 * Converts the bids entry of a prebid cache block to and from
 * RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids, which holds two nullable strings, cacheId and
 * url. fromJson tracks which keys arrived in a two-bit mask. It then picks either the direct
 * constructor or a cached reflective defaults constructor. toJson always writes both keys.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.internal.Util

class RtbResponseBody_SeatBid_Bid_Ext_Prebid_Cache_BidsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids>() {
    /**
     * Index 0 is cacheId and index 1 is url in the when branches below.
     */
    private val options: Options = Options.of("cacheId", "url")

    /**
     * Reads and writes both cacheId and url.
     */
    private val cacheIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "cacheId")

    @Volatile
    private var constructorCache: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids>? =
        null

    override fun toString(): String =
        "GeneratedJsonAdapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids)"

    override fun fromJson(reader: JsonReader):
        RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids {
        var cacheId: String? = null
        var url: String? = null
        // A set bit 1 means cacheId was missing, and a set bit 2 means url was missing.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    cacheId = cacheIdAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    // A JSON null is kept as null and still clears the bit, so the declared
                    // default is not applied.
                    url = cacheIdAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // Both keys seen gives -1 & ~1 & ~2 = -4; with only url present the mask is -2, so cacheId
        // takes its declared default.
        if (mask == -4) {
            return RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids(cacheId = cacheId, url = url)
        } else {
            // Properties missing from the JSON take the constructor's defaults via the mask.
            val localConstructor: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids> =
                this.constructorCache ?: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it
                }
            // Passes both values, the mask and a null marker, matching the String, String, Int and
            // marker signature looked up above.
            return localConstructor.newInstance(cacheId as Any?, url as Any?, mask as Any?, null as Any?)
        }
    }

    override fun toJson(writer: JsonWriter,
                        value: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cacheId")
        // Whether a null cacheId or url appears in the output depends on the writer's
        // serializeNulls setting.
        this.cacheIdAdapter.toJson(writer, value.cacheId)
        writer.name("url")
        this.cacheIdAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
