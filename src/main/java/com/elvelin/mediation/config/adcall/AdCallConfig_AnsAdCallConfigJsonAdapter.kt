/*
 * Converts AdCallConfig.AnsAdCallConfig to and from a JSON object with the keys "aCs" (slots) and
 * "fP" (floorPrice), using delegate adapters taken from the supplied Moshi instance. fromJson
 * reads the keys in any order, skips unknown names, and keeps a bit mask of which defaulted
 * constructor parameters were seen. That mask decides between the plain constructor and a
 * reflective defaulting constructor, which is cached after its first lookup. toJson writes both
 * keys in a fixed order.
 */
package com.elvelin.mediation.config.adcall

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal
import com.elvelin.sirius.core.json.SkipInvalidElements

class AdCallConfig_AnsAdCallConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<AdCallConfig.AnsAdCallConfig>() {

    private val options: JsonReader.Options = JsonReader.Options.of("aCs", "fP")

    private val slotsAdapter: JsonAdapter<List<AdCallConfig>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, AdCallConfig::class.java),
        setOf(SkipInvalidElements()), "slots")

    private val floorPriceAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
        emptySet(), "floorPrice")

    @Volatile
    private var constructorRef: Constructor<AdCallConfig.AnsAdCallConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AdCallConfig.AnsAdCallConfig)"

    override fun fromJson(reader: JsonReader): AdCallConfig.AnsAdCallConfig {
        var slots: List<AdCallConfig>? = null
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
                    slots = slotsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slots",
                        "aCs", reader)
                    // Bit 0 is cleared only after a non-null list was stored, which is what lets
                    // slots!! hold on the direct path below.
                    mask = mask and -2
                }
                1 -> {
                    floorPrice = floorPriceAdapter.fromJson(reader)
                    // Bit 1 is cleared even when the JSON value is null, so an explicit null "fP"
                    // reaches the constructor as null rather than as the default.
                    mask = mask and -3
                }
            }
        }
        reader.endObject()
        // Both keys read gives -1 and -2 and -3 = -4, so every argument is known and the plain
        // constructor is enough.
        if (mask == -4) {
            return AdCallConfig.AnsAdCallConfig(slots!!, floorPrice)
        } else {
            // Otherwise the mask marks the missing parameters; for example, only "fP" present
            // leaves -3 with bit 0 set, and the synthetic constructor supplies the slots default.
            val localConstructor = constructorRef ?: AdCallConfig.AnsAdCallConfig::class.java.getDeclaredConstructor(List::class.java,
                BigDecimal::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            return localConstructor.newInstance(slots, floorPrice, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AdCallConfig.AnsAdCallConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("aCs")
        slotsAdapter.toJson(writer, value_.slots)
        writer.name("fP")
        floorPriceAdapter.toJson(writer, value_.floorPrice)
        writer.endObject()
    }
}
