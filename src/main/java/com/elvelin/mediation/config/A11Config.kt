package com.elvelin.mediation.config

import com.elvelin.mediation.config.adunit.AdUnitConfig
import com.elvelin.mediation.config.telemetry.TelemetryConfig
import com.squareup.moshi.JsonClass
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The response body received from the server for configuration.
 */
@JsonClass(generateAdapter = true)
data class A11Config(
    /**
     * The SDK version as a [String].
     */
    var sdkVersion: String? = null,
    /**
     * The App version as a [String].
     */
    var appVersion: String? = null,
    /**
     * The telemetry configuration.
     */
    val telemetryConfig: TelemetryConfig? = null,
    /**
     * The interval between fetches of the remote config file.
     *
     * Default value: 1 hour.
     */
    val configRefreshInterval: Duration? = 3600.toDuration(DurationUnit.SECONDS),
    /**
     * The interval before retrying to fetch the remote config file,
     * after encountering a failure.
     *
     * Default value: 1 minute.
     */
    val configRetryInterval: Duration? = 60.toDuration(DurationUnit.SECONDS),
    /**
     * The configuration variant.
     */
    val variant: String? = null,
    /**
     * The init type for mediation adapters.
     */
    val adapterInitType: AdapterInitType = AdapterInitType.EAGER,
    /**
     * A list of Ad Units.
     */
    val adUnits: List<AdUnitConfig> = emptyList(),
    /*
     * Metadata
     */
    /**
     * The timestamp of the last fetch time.
     */
    val lastFetchedAt: Long = System.currentTimeMillis(),
)
