/*
 * Maps a bid's prebid extension to and from RtbResponseBody.SeatBid.Bid.Ext.Prebid, with one
 * nested adapter per field taken from the Moshi instance. fromJson reads keys in any order and
 * records each recognised one in a local and in an eight-bit mask. It then calls either the
 * primary constructor or a cached reflective defaults constructor. Two JSON keys differ from their
 * property names: client_load_trackers fills notificationUrls and aD fills auctionData. toJson
 * writes all eight keys back under those same JSON names.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import unnamed.PrebidType
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RtbResponseBody_SeatBid_Bid_Ext_PrebidJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid>() {
    /**
     * The index of each name is what selectName returns and what the when branches in fromJson
     * switch on, so both must stay in the same order.
     */
    private val options: Options = Options.of(
        "cache", "impressions", "meta", "targeting",
        "type", "video", "client_load_trackers", "aD")

    private val cacheAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache> =
        moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache::class.java,
            emptySet(), "cache")

    /**
     * This List<String> adapter is also reused to read and write client_load_trackers.
     */
    private val impressionsAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
        String::class.java), emptySet(), "impressions")

    private val metaAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta> =
        moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta::class.java,
            emptySet(), "meta")

    /**
     * Uses Any as the value type, so nested values come back as Moshi's default object forms:
     * maps, lists, strings, doubles, booleans or null.
     */
    private val targetingAdapter: JsonAdapter<Map<String, Any?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(), "targeting")

    private val typeAdapter: JsonAdapter<PrebidType> =
        moshi.adapter(PrebidType::class.java, emptySet(), "type")

    private val videoAdapter: JsonAdapter<RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video> =
        moshi.adapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video::class.java,
            emptySet(), "video")

    /**
     * Uses a nullable String so that aD may be absent or null.
     */
    private val auctionDataAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "auctionData")

    /**
     * Holds the defaults constructor, filled on the first fromJson call in which some key is
     * missing.
     */
    @Volatile
    private var constructorCache: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RtbResponseBody.SeatBid.Bid.Ext.Prebid)"

    override fun fromJson(reader: JsonReader): RtbResponseBody.SeatBid.Bid.Ext.Prebid {
        var cache: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache? = null
        var impressions: List<String>? = null
        var meta: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta? = null
        // This local is typed with non-null values while the adapter yields Map<String, Any?>; the
        // cast in the targeting branch converts between the two without checking the entries.
        var targeting: Map<String, Any>? = null
        var type: PrebidType? = null
        var video: RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video? = null
        var pixels: List<String>? = null
        var auctionData: String? = null
        // Every bit starts set, and the keys clear bits 1 through 128 in options order.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // cache, meta, type and video reject an explicit JSON null through
                    // Util.unexpectedNull, while the other four keys keep null.
                    cache = cacheAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "cache", "cache", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    impressions = impressionsAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    meta = metaAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "meta", "meta", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    // The cast is unchecked and only changes the map's declared type for the
                    // local.
                    @Suppress("UNCHECKED_CAST")
                    targeting = targetingAdapter.fromJson(reader) as Map<String, Any>?
                    mask = mask and 8.inv()
                }
                4 -> {
                    type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type", "type", reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    video = videoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "video", "video", reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    // client_load_trackers is read with the impressions list adapter and becomes
                    // notificationUrls.
                    pixels = impressionsAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    // The aD key carries the value for auctionData.
                    auctionData = auctionDataAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
            }
        }
        reader.endObject()
        // Seeing all eight keys clears bits 1 through 128, leaving -1 - 255 = -256; a response
        // without video and aD gives -256 | 32 | 128 = -96 and takes the reflective path.
        if (mask == -256) {
            // The four assertions hold on this branch, because those keys were present and a null
            // value for any of them was already rejected.
            return RtbResponseBody.SeatBid.Bid.Ext.Prebid(cache = cache!!, impressions = impressions,
                meta = meta!!, targeting = targeting, type = type!!, video = video!!,
                notificationUrls = pixels, auctionData = auctionData)
        } else {
            // Properties missing from the JSON take the constructor's defaults via the mask.
            val localConstructor: Constructor<RtbResponseBody.SeatBid.Bid.Ext.Prebid> =
                this.constructorCache ?: RtbResponseBody.SeatBid.Bid.Ext.Prebid::class.java.getDeclaredConstructor(
                    RtbResponseBody.SeatBid.Bid.Ext.Prebid.Cache::class.java, List::class.java,
                    RtbResponseBody.SeatBid.Bid.Ext.Prebid.Meta::class.java, Map::class.java,
                    PrebidType::class.java, RtbResponseBody.SeatBid.Bid.Ext.Prebid.Video::class.java,
                    List::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorCache = it
                    }
            // Argument order matches the getDeclaredConstructor list: eight properties, the mask,
            // then a null marker; adding or reordering a Prebid property means changing that type
            // list too, or the lookup throws NoSuchMethodException.
            return localConstructor.newInstance(cache as Any?, impressions, meta as Any?, targeting,
                type as Any?, video as Any?, pixels, auctionData as Any?, mask as Any?, null as Any?)
        }
    }

    override fun toJson(writer: JsonWriter, value: RtbResponseBody.SeatBid.Bid.Ext.Prebid?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in a fixed order whatever the input order was, and whether null-valued
        // entries appear depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("cache")
        this.cacheAdapter.toJson(writer, value.cache)
        writer.name("impressions")
        this.impressionsAdapter.toJson(writer, value.impressions)
        writer.name("meta")
        this.metaAdapter.toJson(writer, value.meta)
        writer.name("targeting")
        this.targetingAdapter.toJson(writer, value.targeting)
        writer.name("type")
        this.typeAdapter.toJson(writer, value.type)
        writer.name("video")
        this.videoAdapter.toJson(writer, value.video)
        // notificationUrls is written under client_load_trackers, the same key fromJson reads it
        // from, so a round trip keeps the value.
        writer.name("client_load_trackers")
        this.impressionsAdapter.toJson(writer, value.notificationUrls)
        // auctionData is written back under the short key aD.
        writer.name("aD")
        this.auctionDataAdapter.toJson(writer, value.auctionData)
        writer.endObject()
    }
}
