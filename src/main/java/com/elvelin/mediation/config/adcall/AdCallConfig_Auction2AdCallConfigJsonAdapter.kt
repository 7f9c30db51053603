/*
 * Converts AdCallConfig.Auction2AdCallConfig to and from a JSON object keyed "bAC" (auction), "aC"
 * (challenger) and "fP" (floorPrice). Both nested configs go through the same AdCallConfig adapter
 * from the supplied Moshi. auction and challenger have no mask bits and are required, so only
 * floorPrice decides whether fromJson calls the plain constructor or the cached reflective
 * defaulting one. Unknown keys are skipped, and a repeated key overwrites the earlier value.
 * toJson writes all three keys in that order.
 */
package com.elvelin.mediation.config.adcall

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class AdCallConfig_Auction2AdCallConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<AdCallConfig.Auction2AdCallConfig>() {

    private val options: JsonReader.Options = JsonReader.Options.of("bAC", "aC", "fP")

    private val auctionAdapter: JsonAdapter<AdCallConfig> = moshi.adapter(AdCallConfig::class.java,
        emptySet(), "auction")

    private val floorPriceAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
        emptySet(), "floorPrice")

    @Volatile
    private var constructorRef: Constructor<AdCallConfig.Auction2AdCallConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AdCallConfig.Auction2AdCallConfig)"

    override fun fromJson(reader: JsonReader): AdCallConfig.Auction2AdCallConfig {
        var auction: AdCallConfig? = null
        var challenger: AdCallConfig? = null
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
                0 -> auction = auctionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("auction",
                    "bAC", reader)
                // challenger shares auctionAdapter because both keys hold an AdCallConfig; a JSON
                // null is rejected here instead of being stored.
                1 -> challenger = auctionAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("challenger", "aC", reader)
                2 -> {
                    floorPrice = floorPriceAdapter.fromJson(reader)
                    // Bit 2 belongs to floorPrice, and -5 is -1 with only that bit cleared; since
                    // no other bit is ever cleared here, assigning gives the same result as
                    // and-ing.
                    mask = -5
                }
            }
        }
        reader.endObject()
        // Even on this path, a key that never appeared fails with a missing-property error
        // carrying both the Kotlin name and the JSON name.
        if (mask == -5) {
            return AdCallConfig.Auction2AdCallConfig(
                auction ?: throw Util.missingProperty("auction", "bAC", reader),
                challenger ?: throw Util.missingProperty("challenger", "aC", reader),
                floorPrice
            )
        } else {
            // Without "fP" the mask stays -1, and the synthetic constructor fills floorPrice from
            // its default; the constructor is looked up once and then kept in constructorRef.
            val localConstructor = constructorRef ?: AdCallConfig.Auction2AdCallConfig::class.java.getDeclaredConstructor(
                AdCallConfig::class.java, AdCallConfig::class.java, BigDecimal::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
            return localConstructor.newInstance(
                auction ?: throw Util.missingProperty("auction", "bAC", reader),
                challenger ?: throw Util.missingProperty("challenger", "aC", reader),
                floorPrice,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AdCallConfig.Auction2AdCallConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bAC")
        auctionAdapter.toJson(writer, value_.auction)
        writer.name("aC")
        // The challenger is written through the same adapter as the auction, mirroring how
        // fromJson reads it.
        auctionAdapter.toJson(writer, value_.challenger)
        writer.name("fP")
        floorPriceAdapter.toJson(writer, value_.floorPrice)
        writer.endObject()
    }
}
