package com.elvelin.mediation.config.adcall.cacher

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Configuration for the fixed-hybrid cacher.
 *
 * Every field is nullable and defaults to null when its key is absent.
 */
@JsonClass(generateAdapter = true)
data class FixedHybridConfig(
  @Json(name = "p")
  val price: BigDecimal? = null,

  @Json(name = "eA")
  val emaAlpha: Double? = null,

  @Json(name = "a")
  val adjustment: Double? = null,

  @Json(name = "eF")
  val explorationFloors: Int? = null,

  @Json(name = "sFP")
  val safeFloorPercent: Double? = null,

  @Json(name = "fTS")
  val fillsToSwitch: Int? = null,

  @Json(name = "tFRs")
  val targetFillRates: List<Double>? = null,

  @Json(name = "lR")
  val learningRate: Double? = null,

  @Json(name = "lRD")
  val learningRateDecay: Double? = null,

  @Json(name = "pS")
  val priorStrength: Double? = null,

  @Json(name = "oZT")
  val outlierZThreshold: Double? = null,

  @Json(name = "cMB")
  val coldModeBehavior: String? = null,

  @Json(name = "mLT")
  val minLearnThreshold: BigDecimal? = null,

  @Json(name = "mP")
  val minPrice: BigDecimal? = null,

  @Json(name = "eNFT")
  val emaNoFillTolerance: Double? = null,

  @Json(name = "sP")
  val snapPercent: Double? = null,
)
