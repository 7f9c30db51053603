/*
 * Converts AdCallConfig.AdAdapterCallConfig to and from a JSON object with the keys "aA" (adapter)
 * and "fP" (floor price), handing each value to an adapter taken from the Moshi instance. fromJson
 * accepts the keys in any order and builds the config only after the object closes, while toJson
 * writes "aA" and then "fP".
 */
package com.elvelin.mediation.config.adcall

import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

// Generated Moshi adapter for AdCallConfig.AdAdapterCallConfig.
@Suppress("warnings")
class AdCallConfig_AdAdapterCallConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AdCallConfig.AdAdapterCallConfig>() {
    /**
     * selectName returns each name's index in this list, so the order must match the when
     * branches: 0 is "aA" and 1 is "fP".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("aA", "fP")

    private val adapterAdapter: JsonAdapter<AdAdapterConfig> = moshi.adapter(
        AdAdapterConfig::class.java, emptySet(), "adapter"
    )

    private val floorPriceAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(
        BigDecimal::class.java, emptySet(), "floorPrice"
    )
    override fun fromJson(reader: JsonReader): AdCallConfig.AdAdapterCallConfig {
        var adapter: AdAdapterConfig? = null
        var floorPrice: BigDecimal? = null
        var floorPriceSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            // A name not in options yields -1, and both that name and its value are skipped so the
            // loop can read on.
            when (reader.selectName(options)) {
                // An explicit JSON null for "aA" fails here, while an absent "aA" fails only when
                // the config is built.
                0 -> adapter = adapterAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adapter",
                        "aA", reader)
                1 -> {
                    floorPrice = floorPriceAdapter.fromJson(reader)
                    floorPriceSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Whether "fP" is missing or set to null, floorPrice comes out null.
        return AdCallConfig.AdAdapterCallConfig(
            adapter = adapter ?: throw Util.missingProperty("adapter", "aA", reader),
            floorPrice = if (floorPriceSet) floorPrice else null,
        )
    }

    override fun toJson(writer: JsonWriter, value: AdCallConfig.AdAdapterCallConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("aA")
        adapterAdapter.toJson(writer, value.adapter)
        writer.name("fP")
        floorPriceAdapter.toJson(writer, value.floorPrice)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdCallConfig.AdAdapterCallConfig)"
}
