/*
 * Converts AdCallConfig.YieldOptimizerAdCallConfig to and from a JSON object keyed "aCs"
 * (children), "cC" (cacherConfig), "pDC" (priceDiscoveryConfig) and "fP" (floorPrice). Every
 * parameter has its own mask bit, 0 to 3 in key order, and fromJson clears a bit once that key has
 * been read. A fully cleared low nibble selects the plain constructor. Any bit left set sends the
 * values through a defaulting constructor that is found by reflection once and cached in
 * constructorRef. toJson writes the four keys in the same order.
 */
package com.elvelin.mediation.config.adcall

import com.elvelin.mediation.config.adcall.cacher.CacherConfig
import com.elvelin.mediation.config.adcall.cacher.PriceDiscoveryConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal
import com.elvelin.sirius.core.json.SkipInvalidElements

class AdCallConfig_YieldOptimizerAdCallConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<AdCallConfig.YieldOptimizerAdCallConfig>() {

    private val options: JsonReader.Options = JsonReader.Options.of("aCs", "cC", "pDC", "fP")

    /**
     * The children list is read from "aCs", the same key that AnsAdCallConfig uses for its slots.
     */
    private val childrenAdapter: JsonAdapter<List<AdCallConfig>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, AdCallConfig::class.java),
        setOf(SkipInvalidElements()), "children")

    private val cacherConfigAdapter: JsonAdapter<CacherConfig> = moshi.adapter(CacherConfig::class.java,
        emptySet(), "cacherConfig")

    private val priceDiscoveryAdapter: JsonAdapter<PriceDiscoveryConfig> = moshi.adapter(
        PriceDiscoveryConfig::class.java, emptySet(), "priceDiscoveryConfig")

    private val floorPriceAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
        emptySet(), "floorPrice")

    @Volatile
    private var constructorRef: Constructor<AdCallConfig.YieldOptimizerAdCallConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AdCallConfig.YieldOptimizerAdCallConfig)"

    override fun fromJson(reader: JsonReader): AdCallConfig.YieldOptimizerAdCallConfig {
        var children: List<AdCallConfig>? = null
        var cacherConfig: CacherConfig? = null
        var priceDiscoveryConfig: PriceDiscoveryConfig? = null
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
                0 -> {
                    children = childrenAdapter.fromJson(reader) ?: throw Util.unexpectedNull("children",
                        "aCs", reader)
                    // Bit 0 is cleared only after a non-null list was stored, which lets
                    // children!! hold on the direct path.
                    mask = mask and -2
                }
                1 -> {
                    cacherConfig = cacherConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "cacherConfig", "cC", reader)
                    // Bit 1 is cleared only after a non-null cacherConfig was stored; a JSON null
                    // throws instead.
                    mask = mask and -3
                }
                2 -> {
                    priceDiscoveryConfig = priceDiscoveryAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("priceDiscoveryConfig", "pDC", reader)
                    // Bit 2 follows the same rule for priceDiscoveryConfig.
                    mask = mask and -5
                }
                3 -> {
                    floorPrice = floorPriceAdapter.fromJson(reader)
                    // Bit 3 is cleared even for a JSON null, so an explicit null floor price is
                    // kept rather than replaced by the default.
                    mask = mask and -9
                }
            }
        }
        reader.endObject()
        // -16 is -1 with bits 0 to 3 cleared, which is reached only when all four keys were read,
        // so none of the !! assertions can fail.
        if (mask == -16) {
            return AdCallConfig.YieldOptimizerAdCallConfig(
                children!!,
                cacherConfig!!,
                priceDiscoveryConfig!!,
                floorPrice
            )
        } else {
            // Example: a body without "cC" gives -1 and -2 and -5 and -9 = -14; bit 1 is still
            // set, so the synthetic constructor supplies the cacherConfig default. The constructor
            // takes boxed parameters plus a primitive int mask and the marker type.
            val localConstructor = constructorRef ?: AdCallConfig.YieldOptimizerAdCallConfig::class.java.getDeclaredConstructor(List::class.java,
                CacherConfig::class.java, PriceDiscoveryConfig::class.java, BigDecimal::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
            // Fields never read are passed as null here; their set bits make the constructor use
            // the defaults instead.
            return localConstructor.newInstance(
                children,
                cacherConfig,
                priceDiscoveryConfig,
                floorPrice,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AdCallConfig.YieldOptimizerAdCallConfig?) {
        if (value_ == null) {
            // A null value is refused; wrapping the adapter with nullSafe() is what allows null to
            // be written.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("aCs")
        childrenAdapter.toJson(writer, value_.children)
        writer.name("cC")
        cacherConfigAdapter.toJson(writer, value_.cacherConfig)
        writer.name("pDC")
        priceDiscoveryAdapter.toJson(writer, value_.priceDiscoveryConfig)
        writer.name("fP")
        floorPriceAdapter.toJson(writer, value_.floorPrice)
        writer.endObject()
    }
}
