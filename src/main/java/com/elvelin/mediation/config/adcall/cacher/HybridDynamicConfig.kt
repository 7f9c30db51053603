/*
 * Holds fifteen optional values: prices as BigDecimal, rates and factors as Double, two counts, a
 * list of Doubles and a mode string. Every property is nullable and defaults to null, so any
 * subset may be supplied. Moshi reads and writes it through a generated adapter that uses short
 * JSON keys.
 */
package com.elvelin.mediation.config.adcall.cacher

import java.math.BigDecimal
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HybridDynamicConfig(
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
    val emaNoFillTolerance: Double? = null
)
