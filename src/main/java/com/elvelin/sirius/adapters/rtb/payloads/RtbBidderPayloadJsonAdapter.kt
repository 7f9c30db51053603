/*
 * Reads and writes RtbBidderPayload as a JSON object keyed by "nI", "rPAAIs" and "iRC", following
 * the same pattern as the payload adapter above. Names map through Options indices to delegate
 * adapters, and a bitmask records which keys were seen. The reflective defaults constructor is
 * cached for objects missing any key. Unknown keys are skipped, and toJson writes all three names
 * in options order.
 */
package com.elvelin.sirius.adapters.rtb.payloads

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RtbBidderPayloadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RtbBidderPayload>() {
    private val options: Options =
        Options.of(
            "nI",
            "rPAAIs",
            "iRC",
        )
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "networkId",
        )
    private val listStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                String::class.java
            ),
            emptySet(),
            "rendererIds",
        )
    /**
     * Values typed Any come back as whatever Moshi's object adapter builds from the JSON: nested
     * maps, lists, strings, numbers as Double, booleans or null.
     */
    private val interstitialRenderingControlMapAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Any::class.java
            ),
            emptySet(),
            "interstitialRenderingControlMap",
        )

    /**
     * Shared between threads; if two threads make the first lookup at once, both run it and store
     * an equivalent constructor.
     */
    @Volatile
    private var cachedConstructor: Constructor<RtbBidderPayload>? = null

    override fun fromJson(reader: JsonReader): RtbBidderPayload {
        var networkId: String? = null
        var rendererIds: List<String>? = null
        var interstitialRenderingControlMap: Map<String, Any>? = null
        // Each property read from JSON clears its bit; set bits mark properties left to their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // The index matches the position in options: 0 is networkId, 1 rendererIds and 2 the
            // rendering control map; -1 is any other name.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    networkId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    rendererIds = listStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    interstitialRenderingControlMap = interstitialRenderingControlMapAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.endObject()
        // With three properties, having every key present clears bits 0 to 2 and leaves
        // 0xfffffff8; if only "nI" came in, mask0 is 0xfffffffe, bits 1 and 2 stay set, and those
        // two properties take their defaults.
        if (mask0 == 0xfffffff8.toInt()) {
            return RtbBidderPayload(
                networkId = networkId,
                rendererIds = rendererIds,
                interstitialRenderingControlMap = interstitialRenderingControlMap,
            )
        }
        // Absent properties are filled in by the synthetic defaults constructor.
        val localConstructor: Constructor<RtbBidderPayload>? = cachedConstructor
        // The parameter types are the three properties in order, then the Int mask and the marker
        // class; passing null for the marker below is expected.
        val constructor = localConstructor ?: RtbBidderPayload::class.java.getDeclaredConstructor(
            String::class.java,
            List::class.java,
            Map::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { cachedConstructor = it }
        return constructor.newInstance(
            networkId,
            rendererIds,
            interstitialRenderingControlMap,
            mask0,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: RtbBidderPayload?,
    ) {
        // Null input throws IllegalArgumentException; callers that need null output must use a
        // nullSafe wrapper.
        requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("nI")
        stringAdapter.toJson(writer, value.networkId)
        writer.name("rPAAIs")
        listStringAdapter.toJson(writer, value.rendererIds)
        writer.name("iRC")
        interstitialRenderingControlMapAdapter.toJson(writer, value.interstitialRenderingControlMap)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RtbBidderPayload)"
}
