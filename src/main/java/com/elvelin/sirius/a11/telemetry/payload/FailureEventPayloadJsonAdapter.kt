/*
 * Converts FailureEventPayload to and from a JSON object keyed by short codes such as eI and sN.
 * The Options table and the when branches in fromJson share one index order, and toJson writes the
 * same keys, so adding or moving a key means changing all three together. Reading stores each
 * value in a local and clears a bit in a mask for each defaultable property it sees. The payload
 * is then built with the plain constructor when nothing was defaulted, or otherwise with the
 * Kotlin defaults constructor, which is found by reflection and cached.
 */
package com.elvelin.sirius.a11.telemetry.payload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FailureEventPayloadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FailureEventPayload>() {

    /**
     * Position in this list is what selectName returns, so 0 means eI and 10 means d; any unlisted
     * key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        *arrayOf(
            "eI", "sN", "aK", "sV", "aId", "aV", "uI",
            "cCF", "pPI", "fR", "d",
        )
    )

    /**
     * Shared by every required String property; each call site turns a JSON null into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "eventId")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "sequenceNumber")
    /**
     * Requested exactly like stringAdapter; only the declared type lets countryCode and
     * publisherProvidedId stay null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "countryCode")
    private val failReasonAdapter: JsonAdapter<FailReason> = moshi.adapter(FailReason::class.java, emptySet(), "failReason")
    private val mapAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
        emptySet(),
        "data",
    )

    /**
     * Caches the reflective constructor lookup; threads that race here only repeat the lookup.
     */
    @Volatile private var constructorRef: Constructor<FailureEventPayload>? = null

    override fun fromJson(reader: JsonReader): FailureEventPayload? {
        reader.beginObject()
        // Starts with all bits set; reading a defaultable property clears the bit at its parameter
        // position: bit 0 eventId, bits 7 to 10 countryCode, publisherProvidedId, failReason and
        // data.
        var mask = -1
        var eventId: String? = null
        var sequenceNumber: Long? = null
        var appKey: String? = null
        var sdkVersion: String? = null
        var appId: String? = null
        var appVersion: String? = null
        var userId: String? = null
        var countryCode: String? = null
        var publisherProvidedId: String? = null
        var failReason: FailReason? = null
        var data: Map<String, String>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // An explicit null for a required key throws here, while an absent required key is
                // only reported after the loop.
                0 -> { eventId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventId", "eI", reader); mask = mask and 0x1.inv() }
                1 -> sequenceNumber = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sequenceNumber", "sN", reader)
                2 -> appKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appKey", "aK", reader)
                3 -> sdkVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkVersion", "sV", reader)
                4 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "aId", reader)
                5 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion", "aV", reader)
                6 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "uI", reader)
                // A JSON null still counts as present, so countryCode is set to null rather than
                // left to its default.
                7 -> { countryCode = nullableStringAdapter.fromJson(reader); mask = mask and 0x80.inv() }
                8 -> { publisherProvidedId = nullableStringAdapter.fromJson(reader); mask = mask and 0x100.inv() }
                9 -> { failReason = failReasonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("failReason", "fR", reader); mask = mask and 0x200.inv() }
                10 -> { data = mapAdapter.fromJson(reader); mask = mask and 0x400.inv() }
            }
        }
        reader.endObject()

        // Clearing 0x1+0x80+0x100+0x200+0x400 (1921) from -1 gives -1922, so this holds only when
        // all five defaultable keys were read.
        if (mask == -1922) {
            return FailureEventPayload(
                eventId = eventId!!,
                sequenceNumber = sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN", reader),
                appKey = appKey ?: throw Util.missingProperty("appKey", "aK", reader),
                sdkVersion = sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
                appId = appId ?: throw Util.missingProperty("appId", "aId", reader),
                appVersion = appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
                userId = userId ?: throw Util.missingProperty("userId", "uI", reader),
                countryCode = countryCode,
                publisherProvidedId = publisherProvidedId,
                failReason = failReason!!,
                data = data,
            )
        }

        // Takes the eleven properties, then the int mask and the marker; each set mask bit makes
        // the constructor use that parameter's default.
        @Suppress("UNCHECKED_CAST")
        val ctor = this.constructorRef ?: FailureEventPayload::class.java.getDeclaredConstructor(
            String::class.java, Long::class.javaPrimitiveType, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, FailReason::class.java, Map::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }

        // Nulls passed for eventId or failReason are replaced by defaults while their bits are
        // set; JSON with only the required keys yields int-sdk-failure and BAD_REQUEST.
        return ctor.newInstance(
            eventId,
            sequenceNumber ?: throw Util.missingProperty("sequenceNumber", "sN", reader),
            appKey ?: throw Util.missingProperty("appKey", "aK", reader),
            sdkVersion ?: throw Util.missingProperty("sdkVersion", "sV", reader),
            appId ?: throw Util.missingProperty("appId", "aId", reader),
            appVersion ?: throw Util.missingProperty("appVersion", "aV", reader),
            userId ?: throw Util.missingProperty("userId", "uI", reader),
            countryCode, publisherProvidedId, failReason, data, mask, null,
        )
    }

    override fun toJson(writer: JsonWriter, value: FailureEventPayload?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eleven keys are written in Options order, and null optional values are handed to the
        // writer rather than skipped here.
        writer.beginObject()
        writer.name("eI"); stringAdapter.toJson(writer, value.eventId)
        writer.name("sN"); longAdapter.toJson(writer, value.sequenceNumber)
        writer.name("aK"); stringAdapter.toJson(writer, value.appKey)
        writer.name("sV"); stringAdapter.toJson(writer, value.sdkVersion)
        writer.name("aId"); stringAdapter.toJson(writer, value.appId)
        writer.name("aV"); stringAdapter.toJson(writer, value.appVersion)
        writer.name("uI"); stringAdapter.toJson(writer, value.userId)
        writer.name("cCF"); nullableStringAdapter.toJson(writer, value.countryCode)
        writer.name("pPI"); nullableStringAdapter.toJson(writer, value.publisherProvidedId)
        writer.name("fR"); failReasonAdapter.toJson(writer, value.failReason)
        writer.name("d"); mapAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("FailureEventPayload").append(')')
    }
}
