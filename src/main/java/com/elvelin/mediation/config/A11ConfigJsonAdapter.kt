/*
 * Reads and writes A11Config as a JSON object with short key names. fromJson matches each key
 * against options to get an index. It hands the value to a per-type adapter resolved from the
 * Moshi instance at construction, and keeps the result in a local. Once the object closes, absent
 * fields get A11Config's defaults. toJson writes every property under the same short keys, so its
 * output reads back through fromJson. Unknown keys are skipped, so extra fields in the payload do
 * not fail parsing.
 */
package com.elvelin.mediation.config

import com.elvelin.mediation.config.adunit.AdUnitConfig
import com.elvelin.mediation.config.telemetry.TelemetryConfig
import com.elvelin.sirius.core.json.SkipInvalidElements
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.unexpectedNull
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class A11ConfigJsonAdapter(moshi: Moshi) : JsonAdapter<A11Config>() {
    /**
     * The position of each name here is the index that selectName returns, so the when branches 0
     * to 8 depend on this order; inserting a key in the middle shifts every later branch.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "nAV", // property: sdkVersion
            "aAV", // property: appVersion
            "tC", // property: telemetryConfig
            "rFIS", // property: configRefreshInterval
            "rTIS", // property: configRetryInterval
            "v", // property: variant
            "aIT", // property: adapterInitType
            "aUs", // property: adUnits
            "lastFetchedAt", // property: lastFetchedAt
        )

    /**
     * Shared by sdkVersion, appVersion and variant; the last argument only names the field in
     * Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "sdkVersion",
        )

    private val telemetryConfigAdapter: JsonAdapter<TelemetryConfig?> =
        moshi.adapter(
            TelemetryConfig::class.java,
            emptySet(),
            "telemetryConfig",
        )

    /**
     * Also reused for configRetryInterval, since both fields are Duration values.
     */
    private val refreshIntervalAdapter: JsonAdapter<Duration?> =
        moshi.adapter(
            Duration::class.java,
            emptySet(),
            "configRefreshInterval",
        )

    private val adapterInitTypeAdapter: JsonAdapter<AdapterInitType> =
        moshi.adapter(
            AdapterInitType::class.java,
            emptySet(),
            "adapterInitType",
        )

    /**
     * Resolved with SkipInvalidElements, so Moshi must have an adapter registered for that
     * qualifier.
     */
    private val adUnitsAdapter: JsonAdapter<List<AdUnitConfig>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                AdUnitConfig::class.java,
            ),
            setOf(SkipInvalidElements()),
            "adUnits",
        )

    /**
     * Feeds lastFetchedAt in both directions, so a round trip keeps the stored fetch time instead
     * of re-stamping it.
     */
    private val lastFetchedAtAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.java,
            emptySet(),
            "lastFetchedAt",
        )

    /**
     * If a key appears twice, the later value overwrites the earlier one, because each branch just
     * reassigns its local.
     */
    override fun fromJson(reader: JsonReader): A11Config {
        var sdkVersion: String? = null

        var appVersion: String? = null

        var telemetryConfig: TelemetryConfig? = null

        // The Set flag tells a key sent as null apart from an absent key, which the nullable local
        // alone cannot: {"rFIS": null} yields a null interval, while {} yields 3600 seconds.
        var configRefreshInterval: Duration? = null
        var configRefreshIntervalSet = false

        var configRetryInterval: Duration? = null
        var configRetryIntervalSet = false

        var variant: String? = null

        // Null here means only that aIT was absent, because a present key either leaves a non-null
        // value or throws.
        var adapterInitType: AdapterInitType? = null

        var adUnits: List<AdUnitConfig>? = null

        var lastFetchedAt: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not listed in options.
            when (reader.selectName(options)) {
                0 -> {
                    sdkVersion = stringAdapter.fromJson(reader)
                }

                1 -> {
                    appVersion = stringAdapter.fromJson(reader)
                }

                2 -> {
                    telemetryConfig = telemetryConfigAdapter.fromJson(reader)
                }

                3 -> {
                    configRefreshInterval =
                        refreshIntervalAdapter.fromJson(reader)
                    configRefreshIntervalSet = true
                }

                4 -> {
                    configRetryInterval = refreshIntervalAdapter.fromJson(reader)
                    configRetryIntervalSet = true
                }

                5 -> {
                    variant = stringAdapter.fromJson(reader)
                }

                // A null from the enum adapter throws a JsonDataException naming field
                // adapterInitType and key aIT; the EAGER fallback below applies only when the key
                // is missing.
                6 -> {
                    adapterInitType =
                        adapterInitTypeAdapter.fromJson(reader)
                            ?: throw unexpectedNull(
                                "adapterInitType",
                                "aIT",
                                reader,
                            )
                }

                // Same rule as aIT: an explicit null list fails parsing, while an absent aUs
                // becomes an empty list.
                7 -> {
                    adUnits =
                        adUnitsAdapter.fromJson(reader)
                            ?: throw unexpectedNull(
                                "adUnits",
                                "aUs",
                                reader,
                            )
                }

                // When this key is absent, lastFetchedAt is stamped with the clock time at parse.
                8 -> {
                    lastFetchedAt = lastFetchedAtAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "lastFetchedAt",
                        "lastFetchedAt",
                        reader,
                    )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue must follow skipName, or the reader would sit on the unread value
                    // when the loop asks for the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // An explicit JSON null keeps the interval null; only a missing key falls back to the default.
        return A11Config(
            sdkVersion = sdkVersion,
            appVersion = appVersion,
            telemetryConfig = telemetryConfig,
            configRefreshInterval =
                if (configRefreshIntervalSet) configRefreshInterval else 3600.toDuration(DurationUnit.SECONDS),
            configRetryInterval =
                if (configRetryIntervalSet) configRetryInterval else 60.toDuration(DurationUnit.SECONDS),
            variant = variant,
            adapterInitType = adapterInitType ?: AdapterInitType.EAGER,
            adUnits = adUnits ?: emptyList(),
            lastFetchedAt = lastFetchedAt ?: System.currentTimeMillis(),
        )
    }

    /**
     * The short key names written here must match the strings in options, or fromJson would skip
     * the field as unknown.
     */
    override fun toJson(
        writer: JsonWriter,
        value: A11Config?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nAV")
        stringAdapter.toJson(writer, value.sdkVersion)
        writer.name("aAV")
        stringAdapter.toJson(writer, value.appVersion)
        writer.name("tC")
        telemetryConfigAdapter.toJson(writer, value.telemetryConfig)
        writer.name("rFIS")
        refreshIntervalAdapter.toJson(writer, value.configRefreshInterval)
        writer.name("rTIS")
        refreshIntervalAdapter.toJson(writer, value.configRetryInterval)
        writer.name("v")
        stringAdapter.toJson(writer, value.variant)
        writer.name("aIT")
        adapterInitTypeAdapter.toJson(writer, value.adapterInitType)
        writer.name("aUs")
        adUnitsAdapter.toJson(writer, value.adUnits)
        writer.name("lastFetchedAt")
        lastFetchedAtAdapter.toJson(writer, value.lastFetchedAt)
        writer.endObject()
    }

    /**
     * The capacity 31 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 9 for "A11Config" and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(31) {
            append("GeneratedJsonAdapter(").append("A11Config").append(')')
        }
}
