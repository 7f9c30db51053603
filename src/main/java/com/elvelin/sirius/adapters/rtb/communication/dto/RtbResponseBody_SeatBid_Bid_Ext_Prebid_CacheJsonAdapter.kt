/*
 * Reads and writes a prebid cache block as RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache, with
 * three keys: bids, key and url. fromJson collects the values in locals and clears one mask bit
 * for each recognised key. Every property accepts null, so no value is rejected. When any key is
 * absent, the object is built through a cached reflective defaults constructor. toJson writes all
 * three keys back.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.internal.Util

class RtbResponseBody_SeatBid_Bid_Ext_Prebid_CacheJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache>() {
    /**
     * The order of these names sets indices 0 to 2, which the branches in fromJson handle.
     */
    private val options: Options = Options.of("bids", "key", "url")

    private val bidsAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids> =
        moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids::class.java,
            emptySet(), "bids")

    /**
     * A single String adapter serves both key and url.
     */
    private val keyAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "key")

    /**
     * Holds the defaults constructor after its first lookup, so it is not looked up again.
     */
    @Volatile
    private var constructorCache: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache)"

    override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache {
        var bids: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids? = null
        var key: String? = null
        var url: String? = null
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped along with its value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    bids = bidsAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    key = keyAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    // url is read with the String adapter used for key; a JSON null leaves url
                    // null but still counts the key as present.
                    url = keyAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 1, 2 and 4 cleared, which means all three keys were seen; JSON
        // holding only bids gives -1 & ~1 = -2 and takes the reflective path.
        if (mask == -8) {
            return RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache(bids = bids, key = key, url = url)
        } else {
            // Properties missing from the JSON take the constructor's defaults via the mask.
            val localConstructor: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache> =
                this.constructorCache ?:
                    RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache::class.java.getDeclaredConstructor(
                        RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache.Bids::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
            // The arguments here and the type list above must match the Cache constructor's order:
            // bids, key, url, then the mask and the marker.
            return localConstructor.newInstance(bids as Any?, key as Any?, url as Any?, mask as Any?,
                null as Any?)
        }
    }

    override fun toJson(writer: JsonWriter,
                        value: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write " +
                                               "nullable values.")
        }
        writer.beginObject()
        writer.name("bids")
        this.bidsAdapter.toJson(writer, value.bids)
        writer.name("key")
        this.keyAdapter.toJson(writer, value.key)
        writer.name("url")
        // url is written through the key adapter, since both are Strings.
        this.keyAdapter.toJson(writer,value.url)
        writer.endObject()
    }
}
