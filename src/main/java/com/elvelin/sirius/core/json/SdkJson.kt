/*
 * Builds the one Moshi instance that every reader and writer of config and telemetry shares, so
 * types resolve the same way everywhere. Moshi asks factories in the order they were added. The
 * skip-invalid list factory and the two polymorphic factories for ad calls and cache retrievers
 * get the first chance, and the scalar adapters follow. The reflective Kotlin factory is added
 * last, so it handles only the types that nothing earlier claimed. The field-less default
 * retriever object gets an adapter of its own.
 */
package com.elvelin.sirius.core.json

import com.elvelin.felis.core.networking.util.BooleanAdapter
import com.elvelin.mediation.config.AdapterInitTypeAdapter
import com.elvelin.mediation.config.adcall.AdCallConfig
import com.elvelin.mediation.config.retriever.AdCacheRetrieverConfig
import com.elvelin.mediation.config.retriever.DefaultAdCacheRetriever
import com.elvelin.sirius.adapters.rtb.communication.dto.BidTypeAdapter
import com.elvelin.sirius.config.BigDecimalAdapter
import com.elvelin.sirius.config.DurationAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import unnamed.LogContext
import unnamed.LoggerFactory

/**
 * The one Moshi that the SDK reads and writes its config and telemetry with. An ad call and an ad
 * cache retriever carry their kind under the key "t" (values in README).
 */
object SdkJson {
    /**
     * Shared with SkipInvalidElementsFactory, which warns through this logger for each list
     * element it drops.
     */
    internal val log = LoggerFactory.get(LogContext.DEFAULT, "json")

    /**
     * The subtype is chosen by the string under "t". No default subtype is set, so a label not
     * listed here makes the read fail with a JsonDataException.
     */
    @JvmField
    val moshi: Moshi =
        Moshi.Builder()
            .add(SkipInvalidElementsFactory)
            .add(
                PolymorphicJsonAdapterFactory.of(AdCallConfig::class.java, "t")
                    .withSubtype(AdCallConfig.AdAdapterCallConfig::class.java, "AA")
                    .withSubtype(AdCallConfig.AnsAdCallConfig::class.java, "ANS")
                    .withSubtype(AdCallConfig.Auction2ParallelAdCallConfig::class.java, "A2PBP")
                    .withSubtype(AdCallConfig.Auction2AdCallConfig::class.java, "A2PBC")
                    .withSubtype(AdCallConfig.YieldOptimizerAdCallConfig::class.java, "YO")
                    .withSubtype(AdCallConfig.HbAdCallConfig::class.java, "HB"),
            )
            .add(
                PolymorphicJsonAdapterFactory.of(AdCacheRetrieverConfig::class.java, "t")
                    .withSubtype(AdCacheRetrieverConfig.QualityFirst::class.java, "QF")
                    .withSubtype(DefaultAdCacheRetriever::class.java, "D"),
            )
            .add(DefaultAdCacheRetriever::class.java, DefaultRetrieverAdapter)
            .add(BigDecimalAdapter())
            .add(DurationAdapter())
            .add(AdapterInitTypeAdapter())
            .add(BooleanAdapter())
            .add(BidTypeAdapter())
            .addLast(KotlinJsonAdapterFactory())
            .build()

    /** The default retriever has no fields: its object holds only the label. */
    private object DefaultRetrieverAdapter : JsonAdapter<DefaultAdCacheRetriever>() {
        // The polymorphic adapter has already matched the label, so the whole object, label
        // included, is skipped and the singleton is returned.
        override fun fromJson(reader: JsonReader): DefaultAdCacheRetriever {
            reader.skipValue()
            return DefaultAdCacheRetriever
        }

        // Writes an empty object. When the value is written as an AdCacheRetrieverConfig, the
        // polymorphic adapter adds the "t" label to it.
        override fun toJson(writer: JsonWriter, value: DefaultAdCacheRetriever?) {
            writer.beginObject().endObject()
        }
    }
}
