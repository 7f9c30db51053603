/*
 * Converts AdCallConfig.HbAdCallConfig to and from a JSON object keyed "lAA" (loader), "rAAs"
 * (renderers), "bTS" (bidTimeoutSeconds) and "fP" (floorPrice). loader is required and has no mask
 * bit. The other three parameters use bits 1 to 3, and fromJson clears each bit as its key is
 * read, then calls the plain constructor only when all three were seen. Otherwise it calls a
 * cached reflective constructor that fills in the defaults. toJson writes all four keys in order,
 * whether or not they hold null.
 */
package com.elvelin.mediation.config.adcall

import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal
import com.elvelin.sirius.core.json.SkipInvalidElements

class AdCallConfig_HbAdCallConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<AdCallConfig.HbAdCallConfig>() {

    /**
     * The index of each name here is the branch number that selectName returns below; -1 means the
     * name is not in the list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lAA", "rAAs", "bTS", "fP")

    private val loaderAdapter: JsonAdapter<AdAdapterConfig> = moshi.adapter(AdAdapterConfig::class.java,
        emptySet(), "loader")

    /**
     * Renderers are read as a list with the SkipInvalidElements qualifier, so Moshi resolves
     * whichever list adapter is registered for that qualifier.
     */
    private val renderersAdapter: JsonAdapter<List<AdAdapterConfig>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, AdAdapterConfig::class.java),
        setOf(SkipInvalidElements()), "renderers")

    private val bidTimeoutAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "bidTimeoutSeconds")

    private val floorPriceAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
        emptySet(), "floorPrice")

    @Volatile
    private var constructorRef: Constructor<AdCallConfig.HbAdCallConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AdCallConfig.HbAdCallConfig)"

    override fun fromJson(reader: JsonReader): AdCallConfig.HbAdCallConfig {
        var loader: AdAdapterConfig? = null
        var renderers: List<AdAdapterConfig>? = null
        var bidTimeoutSeconds: Int? = null
        var floorPrice: BigDecimal? = null
        // A cleared bit marks a defaulted parameter that was read
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // loader takes no mask bit, and an absent "lAA" is reported only after the whole
                // object has been read.
                0 -> loader = loaderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("loader",
                    "lAA", reader)
                1 -> {
                    renderers = renderersAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "renderers", "rAAs", reader)
                    // Bit 1 is cleared only after a non-null list was stored.
                    mask = mask and -3
                }
                2 -> {
                    bidTimeoutSeconds = bidTimeoutAdapter.fromJson(reader)
                    // Bit 2 is cleared even for a JSON null, so an explicit null timeout is kept
                    // rather than replaced by the default.
                    mask = mask and -5
                }
                3 -> {
                    floorPrice = floorPriceAdapter.fromJson(reader)
                    // Bit 3 covers floorPrice, with the same null handling as the timeout.
                    mask = mask and -9
                }
            }
        }
        reader.endObject()
        // -15 is -1 with bits 1, 2 and 3 cleared (binary ...11110001), so every defaulted
        // parameter was read and renderers!! cannot fail.
        if (mask == -15) {
            return AdCallConfig.HbAdCallConfig(
                loader ?: throw Util.missingProperty("loader", "lAA", reader),
                renderers!!,
                bidTimeoutSeconds,
                floorPrice
            )
        } else {
            // Example: only "lAA" and "rAAs" present leave the mask at -3, so bits 2 and 3 make
            // the synthetic constructor use the bidTimeoutSeconds and floorPrice defaults. The
            // lookup uses boxed Int for the nullable timeout and primitive int for the mask.
            val localConstructor = constructorRef ?: AdCallConfig.HbAdCallConfig::class.java.getDeclaredConstructor(
                AdAdapterConfig::class.java, List::class.java, Int::class.javaObjectType,
                BigDecimal::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            return localConstructor.newInstance(
                loader ?: throw Util.missingProperty("loader", "lAA", reader),
                renderers,
                bidTimeoutSeconds,
                floorPrice,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AdCallConfig.HbAdCallConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lAA")
        loaderAdapter.toJson(writer, value_.loader)
        writer.name("rAAs")
        renderersAdapter.toJson(writer, value_.renderers)
        writer.name("bTS")
        bidTimeoutAdapter.toJson(writer, value_.bidTimeoutSeconds)
        writer.name("fP")
        floorPriceAdapter.toJson(writer, value_.floorPrice)
        writer.endObject()
    }
}
