/*
 * Converts a bid's extension object between JSON and RtbResponseBody.SeatBid.Bid.Ext, using one
 * field adapter per property taken from the Moshi instance at construction. fromJson walks the
 * object's keys and stores each recognised value in a local. It also clears that key's bit in a
 * mask. It then builds the object through the primary constructor when every key was seen.
 * Otherwise it uses a reflectively found defaults constructor, which is looked up once and then
 * cached. toJson writes the six keys in a fixed order through the same adapters.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.internal.Util

class RtbResponseBody_SeatBid_Bid_ExtJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext>() {
    /**
     * The order of these names fixes the indices that selectName returns, so the branches in
     * fromJson must follow it; inserting a name shifts every later index.
     */
    private val options: Options = Options.of("bidid",
        "bidtype", "dspid", "origbidcpm", "origbidcur", "prebid")

    private val bidIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "bidId")

    /**
     * Also reads and writes dspid, since both bidType and dspId are Int properties.
     */
    private val bidTypeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "bidType")

    /**
     * Uses the boxed Double type so that origbidcpm can stay null when it is absent or null in the
     * JSON.
     */
    private val origBidCpmAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "origBidCPM")


    private val origBidCurAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "origBidCur")

    private val prebidAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid> =
        moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid::class.java,
            emptySet(), "prebid")

    @Volatile
    private var constructorCache: Constructor<RtbResponseBody.SeatBid.Bid.Ext>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RtbResponseBody.SeatBid.Bid.Ext)"

    override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid.Ext {
        var bidId: String? = null
        // Starts at 0 rather than null so that, when the key is absent, the reflective call still
        // passes an int for the primitive parameter, because newInstance rejects null there; the
        // set mask bit makes the constructor ignore it. The same holds for dspId.
        var bidType: Int? = 0
        var dspId: Int? = 0
        var origBidCpm: Double? = null
        var origBidCur: String? = null
        var prebid: RtbResponseBody.SeatBid.Bid.Ext.Prebid? = null
        // All 32 bits start set, and each recognised key clears its own bit, so a low bit still
        // set after the loop means that property was absent.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped together with its value, so extra fields in a
                    // response do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // bidid accepts a JSON null and keeps it as null, still clearing its bit.
                    bidId = bidIdAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    // An explicit JSON null here fails with the exception built by
                    // Util.unexpectedNull, which names both the property and the JSON key, instead
                    // of falling back to a default.
                    bidType = bidTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "bidType", "bidtype", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    dspId = bidTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "dspId", "dspid", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    origBidCpm = origBidCpmAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    origBidCur = origBidCurAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "origBidCur", "origbidcur", reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    prebid = prebidAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
            }
        }
        reader.endObject()
        // With all six keys present, bits 1, 2, 4, 8, 16 and 32 are cleared from -1, giving -64;
        // if only prebid is missing, the mask is -64 | 32 = -32 and control takes the reflective
        // branch.
        if (mask == -64) {
            return RtbResponseBody.SeatBid.Bid.Ext(
                bidId = bidId,
                bidType = bidType!!,
                dspId = dspId!!,
                origBidCPM = origBidCpm,
                origBidCur = origBidCur!!,
                prebid = prebid)
        } else {
            // Properties missing from the JSON take the constructor's defaults via the mask.
            val localConstructor: Constructor<RtbResponseBody.SeatBid.Bid.Ext> =
                this.constructorCache ?:
                    RtbResponseBody.SeatBid.Bid.Ext::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Double::class.javaObjectType, String::class.java,
                        RtbResponseBody.SeatBid.Bid.Ext.Prebid::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Later objects with missing keys reuse this constructor without another
                        // reflection lookup.
                        this.constructorCache = it
                    }
            // Arguments follow the declared parameter order, then the mask, then null for the
            // marker; the type list passed to getDeclaredConstructor must match Ext's properties
            // exactly, or the lookup throws NoSuchMethodException.
            return localConstructor.newInstance(bidId as Any?, bidType as Any?, dspId as Any?,
                origBidCpm as Any?, origBidCur as Any?, prebid as Any?, mask as Any?, null as Any?)
        }
    }

    override fun toJson(writer: JsonWriter, value: RtbResponseBody.SeatBid.Bid.Ext?) {
        if (value == null) {
            // A null object is refused; callers that need null output wrap this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write " +
                "nullable values.")
        }

        writer.beginObject()
        // Every key is written on each call in this order, and whether null-valued entries appear
        // depends on the writer's serializeNulls setting.
        writer.name("bidid")
        this.bidIdAdapter.toJson(writer, value.bidId)
        writer.name("bidtype")
        this.bidTypeAdapter.toJson(writer, value.bidType)
        writer.name("dspid")
        // dspid is written through the same Int adapter as bidtype.
        this.bidTypeAdapter.toJson(writer, value.dspId)
        writer.name("origbidcpm")
        this.origBidCpmAdapter.toJson(writer, value.origBidCPM)
        writer.name("origbidcur")
        this.origBidCurAdapter.toJson(writer, value.origBidCur)
        writer.name("prebid")
        this.prebidAdapter.toJson(writer, value.prebid)
        writer.endObject()
    }
}
