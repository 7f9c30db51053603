/*
 * Converts AdAdapterConfig to and from JSON objects whose keys are short codes such as aAI, fI and
 * nI, each mapped to one constructor parameter. fromJson reads keys in any order into locals and
 * keeps a bitmask of which defaulted parameters were present. When every defaulted parameter was
 * seen, it calls the primary constructor directly; otherwise it calls Kotlin's synthetic defaults
 * constructor through reflection, looked up once and cached for later calls. toJson writes every
 * property back under the same codes. AdAdapterConfig's init block runs on both paths, so its
 * blank-id and timeout checks and its logging apply to parsed values.
 */
package com.elvelin.mediation.config.adcall.adapter

import com.elvelin.sirius.adapters.rtb.payloads.RtbAdapterPayload
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import kotlin.time.Duration
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AdAdapterConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdAdapterConfig>() {

    /**
     * The index of each key here is what selectName returns and what the when branches in fromJson
     * match, so inserting or reordering a key shifts every branch after it.
     */
    private val options: Options = Options.of(
        "aAI",
        "ext",
        "fI",
        "p",
        "pT",
        "cCT",
        "nI",
        "eC",
        "vM",
        "active",
        "aLTS",
        "mAS",
        "pP",
        "cM",
        "eAD",
    )

    /**
     * Shared by aAI, fI and nI, all non-null properties, so fromJson rejects an explicit JSON null
     * for each of them.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "adAdapterId")

    private val payloadAdapter: JsonAdapter<RtbAdapterPayload?> = moshi.adapter(RtbAdapterPayload::class.java, emptySet(), "ext")

    private val placementsAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "acPlacements")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "acPriceTarget")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "expectedCPM")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "active")

    private val loadTimeoutAdapter: JsonAdapter<Duration?> = moshi.adapter(Duration::class.java, emptySet(), "adapterLoadTimeout")

    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "maxAgeSeconds")

    private val bigDecimalAdapter: JsonAdapter<java.math.BigDecimal?> = moshi.adapter(java.math.BigDecimal::class.java, emptySet(), "pricePoint")

    @Volatile
    private var constructorRef: Constructor<AdAdapterConfig>? = null

    override fun fromJson(reader: JsonReader): AdAdapterConfig {
        var adAdapterId: String? = null
        var ext: RtbAdapterPayload? = null
        var acFactoryImplementation: String? = null
        var acPlacements: Map<String, String>? = null
        var acPriceTarget: String? = null
        var creativeContentType: String? = null
        var acSDKId: String? = null
        var expectedCPM: Double? = null
        var valuationMethod: String? = null
        // This initial value is never used when the key is absent, because bit 9 stays set and the
        // constructor default of true applies instead.
        var active: Boolean? = false
        var adapterLoadTimeout: Duration? = null
        var maxAgeSeconds: Int? = null
        var pricePoint: java.math.BigDecimal? = null
        var contextMode: String? = null
        var evictOnActivityDeath: Boolean? = null
        // Starts with all bits set; bit i stands for constructor parameter i and is cleared once
        // its key has been read, and any bit still set tells the defaults constructor to use that
        // parameter's declared default.
        var flag0 = -1

        reader.beginObject()
        // A duplicated key is read again and the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // payload are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    adAdapterId = this.stringAdapter.fromJson(reader)
                    // An explicit null fails here with a JsonDataException that names both the
                    // property and its JSON key; the same pattern follows for fI, nI and active.
                    if (adAdapterId == null) throw Util.unexpectedNull("adAdapterId", "aAI", reader)
                    flag0 = flag0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // ext has no default, so its bit 1 is never cleared, and an absent key simply
                    // leaves it null.
                    ext = this.payloadAdapter.fromJson(reader)
                }
                2 -> {
                    acFactoryImplementation = this.stringAdapter.fromJson(reader)
                    if (acFactoryImplementation == null) throw Util.unexpectedNull("acFactoryImplementation", "fI", reader)
                    flag0 = flag0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // An explicit null gives a null map and still clears bit 3, so the emptyMap
                    // default is not applied; only a missing key yields emptyMap.
                    acPlacements = this.placementsAdapter.fromJson(reader)
                    flag0 = flag0 and 0xfffffff7.toInt()
                }
                4 -> {
                    acPriceTarget = this.nullableStringAdapter.fromJson(reader)
                    flag0 = flag0 and 0xffffffef.toInt()
                }
                5 -> {
                    creativeContentType = this.nullableStringAdapter.fromJson(reader)
                    flag0 = flag0 and 0xffffffdf.toInt()
                }
                6 -> {
                    acSDKId = this.stringAdapter.fromJson(reader)
                    if (acSDKId == null) throw Util.unexpectedNull("acSDKId", "nI", reader)
                    flag0 = flag0 and 0xffffffbf.toInt()
                }
                7 -> {
                    expectedCPM = this.nullableDoubleAdapter.fromJson(reader)
                    flag0 = flag0 and 0xffffff7f.toInt()
                }
                8 -> {
                    valuationMethod = this.nullableStringAdapter.fromJson(reader)
                    flag0 = flag0 and 0xfffffeff.toInt()
                }
                9 -> {
                    active = this.booleanAdapter.fromJson(reader)
                    if (active == null) throw Util.unexpectedNull("active", "active", reader)
                    flag0 = flag0 and 0xfffffdff.toInt()
                }
                10 -> {
                    adapterLoadTimeout = this.loadTimeoutAdapter.fromJson(reader)
                    flag0 = flag0 and 0xfffffbff.toInt()
                }
                11 -> {
                    maxAgeSeconds = this.integerAdapter.fromJson(reader)
                    flag0 = flag0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    pricePoint = this.bigDecimalAdapter.fromJson(reader)
                    flag0 = flag0 and 0xffffefff.toInt()
                }
                13 -> {
                    contextMode = this.nullableStringAdapter.fromJson(reader)
                    flag0 = flag0 and 0xffffdfff.toInt()
                }
                14 -> {
                    evictOnActivityDeath = this.nullableBooleanAdapter.fromJson(reader)
                    flag0 = flag0 and 0xffffbfff.toInt()
                }
            }
        }
        reader.endObject()
        // -32766 is 0xFFFF8002, meaning bits 0 and 2 to 14 were cleared while bit 1 (ext) and bits
        // 15 to 31 stayed set, so all fourteen defaulted keys were read. For example, a body with
        // only aAI and ext leaves flag0 at -2 and takes the reflective path below.
        if (flag0 == -32766) {
            // Each !! is reached only after the mask has proved its key was read, and the branches
            // above already reject null for those keys.
            return AdAdapterConfig(adAdapterId!!, ext, acFactoryImplementation!!, acPlacements, acPriceTarget, creativeContentType, acSDKId!!, expectedCPM, valuationMethod, active!!, adapterLoadTimeout, maxAgeSeconds, pricePoint, contextMode, evictOnActivityDeath)
        }
        val localConstructor: Constructor<AdAdapterConfig>? = this.constructorRef
        if (localConstructor == null) {
            // The parameter types mirror the primary constructor, followed by an Int mask and the
            // marker; they must match exactly or getDeclaredConstructor throws
            // NoSuchMethodException.
            val ctor: Constructor<AdAdapterConfig> = AdAdapterConfig::class.java.getDeclaredConstructor(
                String::class.java,
                RtbAdapterPayload::class.java,
                String::class.java,
                Map::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Double::class.javaObjectType,
                String::class.java,
                Boolean::class.javaPrimitiveType!!,
                Duration::class.java,
                Int::class.javaObjectType,
                java.math.BigDecimal::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = ctor
            // flag0 decides which defaults apply, and the marker argument is passed as null. If
            // aAI was missing, its "" default reaches the init block, whose blank check throws,
            // and reflection wraps that failure in an InvocationTargetException.
            return ctor.newInstance(
                adAdapterId,
                ext,
                acFactoryImplementation,
                acPlacements,
                acPriceTarget,
                creativeContentType,
                acSDKId,
                expectedCPM,
                valuationMethod,
                active,
                adapterLoadTimeout,
                maxAgeSeconds,
                pricePoint,
                contextMode,
                evictOnActivityDeath,
                flag0,
                null
            )
        }
        return localConstructor.newInstance(
            adAdapterId,
            ext,
            acFactoryImplementation,
            acPlacements,
            acPriceTarget,
            creativeContentType,
            acSDKId,
            expectedCPM,
            valuationMethod,
            active,
            adapterLoadTimeout,
            maxAgeSeconds,
            pricePoint,
            contextMode,
            evictOnActivityDeath,
            flag0,
            null
        )
    }

    /**
     * Nullable values are handled only when this adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: AdAdapterConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all fifteen keys in options order; whether keys with null values appear in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("aAI")
        this.stringAdapter.toJson(writer, value.adAdapterId)
        writer.name("ext")
        this.payloadAdapter.toJson(writer, value.ext)
        writer.name("fI")
        this.stringAdapter.toJson(writer, value.acFactoryImplementation)
        writer.name("p")
        this.placementsAdapter.toJson(writer, value.acPlacements)
        writer.name("pT")
        this.nullableStringAdapter.toJson(writer, value.acPriceTarget)
        writer.name("cCT")
        this.nullableStringAdapter.toJson(writer, value.creativeContentType)
        writer.name("nI")
        this.stringAdapter.toJson(writer, value.acSDKId)
        writer.name("eC")
        this.nullableDoubleAdapter.toJson(writer, value.expectedCPM)
        writer.name("vM")
        this.nullableStringAdapter.toJson(writer, value.valuationMethod)
        writer.name("active")
        this.booleanAdapter.toJson(writer, value.active)
        writer.name("aLTS")
        this.loadTimeoutAdapter.toJson(writer, value.adapterLoadTimeout)
        writer.name("mAS")
        this.integerAdapter.toJson(writer, value.maxAgeSeconds)
        writer.name("pP")
        this.bigDecimalAdapter.toJson(writer, value.pricePoint)
        writer.name("cM")
        this.nullableStringAdapter.toJson(writer, value.contextMode)
        writer.name("eAD")
        this.nullableBooleanAdapter.toJson(writer, value.evictOnActivityDeath)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 37 equals the length of "GeneratedJsonAdapter(AdAdapterConfig)".
        val sb: StringBuilder = StringBuilder(37)
        sb.append("GeneratedJsonAdapter(").append("AdAdapterConfig").append(')')
        return sb.toString()
    }

    /**
     * Initialized in the constructor with the other adapter fields, so its place after the methods
     * does not matter by the time fromJson or toJson use it.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "evictOnActivityDeath")
}
