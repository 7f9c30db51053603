/*
 * Holds the tuning values carried in PriceDiscoveryConfig.universalHybridConfig.
 * UniversalHybridConfigJsonAdapter maps each property to a short JSON key.
 */
package com.elvelin.mediation.config.adcall.cacher

import java.math.BigDecimal
import com.squareup.moshi.JsonClass

/**
 * Each of the 18 parameters defaults to null, so UniversalHybridConfig() with no arguments is
 * valid, and a key missing from JSON leaves its property null.
 */
@JsonClass(generateAdapter = true)
data class UniversalHybridConfig(
    val price: BigDecimal? = null,

    val emaAlpha: Double? = null,

    val adjustment: Double? = null,

    val explorationFloors: Int? = null,

    val safeFloorPercent: Double? = null,

    val fillsToSwitch: Int? = null,

    val targetFillRates: List<Double>? = null,

    val learningRate: Double? = null,

    val learningRateDecay: Double? = null,

    val priorStrength: Double? = null,

    val outlierZThreshold: Double? = null,

    val coldModeBehavior: String? = null,

    val minLearnThreshold: BigDecimal? = null,

    val minPrice: BigDecimal? = null,

    val emaNoFillTolerance: Double? = null,

    val snapPercent: Double? = null,

    val snapPercentWide: Double? = null,

    val fixedSearchDepthOnNoFill: Int? = null,
)
