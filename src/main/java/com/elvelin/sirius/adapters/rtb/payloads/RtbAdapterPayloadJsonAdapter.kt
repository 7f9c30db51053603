/*
 * Converts RtbAdapterPayload to and from a JSON object whose keys are short codes such as "t" and
 * "bCs", one per property. fromJson matches each name against a fixed Options table and passes the
 * value to a delegate adapter for its type. It also records in a bitmask which properties were
 * present. toJson writes all ten keys in the same order. The delegates are fetched once from the
 * Moshi instance at construction and shared by all calls, and a constructor found by reflection is
 * cached for input that omits keys.
 */
package com.elvelin.sirius.adapters.rtb.payloads

import com.elvelin.sirius.adapters.rtb.communication.RtbRequestImpressionTypes
import com.elvelin.sirius.adapters.rtb.communication.dto.RtbRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RtbAdapterPayloadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RtbAdapterPayload>() {
    /**
     * selectName returns the position in this list, so index 0 ("t") maps to isTestMode and index
     * 9 ("fPDE") to fpdEnabled; reordering entries means renumbering the when branches and mask
     * bits to match.
     */
    private val options: Options =
        Options.of(
            "t",
            "rSU",
            "vPs",
            "bCs",
            "pT",
            "bR",
            "omE",
            "iTs",
            "rV",
            "fPDE",
        )

    /**
     * Shared by the three Boolean properties t, omE and fPDE; the boxed object type lets null be
     * decoded and written.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "isTestMode",
        )
    /**
     * Shared by serverUrl, priceTarget and rendererVersion.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "serverUrl",
        )
    private val integerAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "hbValidPeriodSeconds",
        )
    /**
     * Each map value is decoded by whatever adapter this Moshi instance supplies for
     * RtbBidderPayload.
     */
    private val bidderMapAdapter: JsonAdapter<Map<String, RtbBidderPayload>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                RtbBidderPayload::class.java
            ),
            emptySet(),
            "bidders",
        )
    private val requestAdapter: JsonAdapter<RtbRequest?> =
        moshi.adapter(
            RtbRequest::class.java,
            emptySet(),
            "openRtbRequest",
        )
    private val impressionTypesAdapter: JsonAdapter<List<RtbRequestImpressionTypes>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                RtbRequestImpressionTypes::class.java
            ),
            emptySet(),
            "requestImpressionTypes",
        )

    @Volatile
    private var cachedConstructor: Constructor<RtbAdapterPayload>? = null

    override fun fromJson(reader: JsonReader): RtbAdapterPayload {
        var isTestMode: Boolean? = null
        var serverUrl: String? = null
        var hbValidPeriodSeconds: Int? = null
        var bidders: Map<String, RtbBidderPayload>? = null
        var priceTarget: String? = null
        var openRtbRequest: RtbRequest? = null
        var isOmEnabled: Boolean? = null
        var requestImpressionTypes: List<RtbRequestImpressionTypes>? = null
        var rendererVersion: String? = null
        var fpdEnabled: Boolean? = null
        // Each property read from JSON clears its bit; set bits mark properties left to their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 without consuming a name that is not in options, so skipName
            // must come before skipValue; unknown keys are ignored rather than rejected.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A key that appears clears its bit even when its value decodes to null, so an
                    // explicit null overrides the property's default; a repeated key keeps the
                    // last value read.
                    isTestMode = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    serverUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    hbValidPeriodSeconds = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    bidders = bidderMapAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    priceTarget = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    openRtbRequest = requestAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    isOmEnabled = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    requestImpressionTypes = impressionTypesAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }

                8 -> {
                    rendererVersion = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }

                9 -> {
                    fpdEnabled = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
            }
        }
        reader.endObject()
        // Only the low ten bits can be cleared, one per property, so 0xfffffc00 means every key
        // was present and the plain constructor needs no defaults; a payload with only "t" and
        // "rSU" leaves mask0 at 0xfffffffc and takes the reflective branch.
        if (mask0 == 0xfffffc00.toInt()) {
            return RtbAdapterPayload(
                isTestMode = isTestMode,
                serverUrl = serverUrl,
                hbValidPeriodSeconds = hbValidPeriodSeconds,
                bidders = bidders,
                priceTarget = priceTarget,
                openRtbRequest = openRtbRequest,
                isOmEnabled = isOmEnabled,
                requestImpressionTypes = requestImpressionTypes,
                rendererVersion = rendererVersion,
                firstPartyDataEnabled = fpdEnabled,
            )
        } else {
            // Absent properties are filled in by the synthetic defaults constructor.
            val localConstructor: Constructor<RtbAdapterPayload>? =
                cachedConstructor
            // The parameter list mirrors the ten properties in declaration order, followed by the
            // Int mask and the marker type that Kotlin's default-argument constructor takes;
            // adding, removing or retyping a property of RtbAdapterPayload means changing this
            // list too.
            val constructor = localConstructor ?: RtbAdapterPayload::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                String::class.java,
                Int::class.javaObjectType,
                MutableMap::class.java,
                String::class.java,
                RtbRequest::class.java,
                Boolean::class.javaObjectType,
                List::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { cachedConstructor = it }
            // Set bits in mask0 tell the constructor to use the default for that parameter, so the
            // null passed in such a slot is ignored; the trailing null fills the marker slot.
            return constructor.newInstance(
                isTestMode,
                serverUrl,
                hbValidPeriodSeconds,
                bidders,
                priceTarget,
                openRtbRequest,
                isOmEnabled,
                requestImpressionTypes,
                rendererVersion,
                fpdEnabled,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        rtbAdapterPayload: RtbAdapterPayload?,
    ) {
        // A null payload throws IllegalArgumentException here instead of writing JSON null.
        requireNotNull(rtbAdapterPayload) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        // Every name is written even when its value is null; whether such a pair reaches the
        // output follows the writer's serializeNulls setting.
        writer.name("t")
        booleanAdapter.toJson(writer, rtbAdapterPayload.isTestMode)
        writer.name("rSU")
        stringAdapter.toJson(writer, rtbAdapterPayload.serverUrl)
        writer.name("vPs")
        integerAdapter.toJson(writer, rtbAdapterPayload.hbValidPeriodSeconds)
        writer.name("bCs")
        bidderMapAdapter.toJson(writer, rtbAdapterPayload.bidders)
        writer.name("pT")
        stringAdapter.toJson(writer, rtbAdapterPayload.priceTarget)
        writer.name("bR")
        requestAdapter.toJson(writer, rtbAdapterPayload.openRtbRequest)
        writer.name("omE")
        booleanAdapter.toJson(writer, rtbAdapterPayload.isOmEnabled)
        writer.name("iTs")
        impressionTypesAdapter.toJson(writer, rtbAdapterPayload.requestImpressionTypes)
        writer.name("rV")
        stringAdapter.toJson(writer, rtbAdapterPayload.rendererVersion)
        writer.name("fPDE")
        booleanAdapter.toJson(writer, rtbAdapterPayload.firstPartyDataEnabled)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RtbAdapterPayload)"
}
