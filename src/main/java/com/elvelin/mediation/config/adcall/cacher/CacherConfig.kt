/*
 * Holds cacher tuning values as a Moshi-mapped data class whose constructor rejects counts below 1
 * and a negative floor threshold.
 */
package com.elvelin.mediation.config.adcall.cacher

import java.math.BigDecimal
import com.squareup.moshi.JsonClass

/**
 * Alle Felder optional, mit Defaults.
 * Gueltigkeitspruefung bei Konstruktion (fail-fast).
 */
@JsonClass(generateAdapter = true)
data class CacherConfig(
    val maxConcurrentAdCalls: Int = 1,
    val timeoutGraceSeconds: Int = 5,
    val timeoutGraceSigma: Double? = null,
    val timeoutGraceEmaFactor: Double? = null,
    val timeoutGraceEmaAlpha: Double? = null,
    val adCacheCapacity: Int = 1,
    val sleepAfterNoFillsEpsilon: Int = 3,
    val epsilon: BigDecimal = DEFAULT_EPSILON,
    val sleepAfterNoFillsGeneric: Int = 10,
    val minSettingFloorPriceThreshold: BigDecimal? = null,
    val updateOn: String? = null,
    val ecpmUpdateCap: BigDecimal? = null,
    val externalLossMinFreeCacheSlots: BigDecimal? = null,
    val externalLossFloorFactor: BigDecimal? = null,
    val floorLossEnabled: Boolean? = null,
    val floorLossSkipWhileProbePending: Boolean? = null,
    val floorLossCanReturnBelowFloor: Boolean? = null,
) {
  /**
   * Each require throws IllegalArgumentException with its message, so decoding a config with, say,
   * adCacheCapacity 0 fails instead of producing an object.
   */
  init {
    require(maxConcurrentAdCalls >= 1) { "maxConcurrentAdCalls must be >= 1" }
    require(adCacheCapacity >= 1) { "adCacheCapacity must be >= 1" }
    // Both sleep counts share one check and one message, which does not say which count was below
    // 1.
    require(sleepAfterNoFillsEpsilon >= 1 && sleepAfterNoFillsGeneric >= 1) { "sleepAfterNoFills (sANFE/sANFG) must be >= 1" }
    // A null threshold passes; zero is allowed, while -0.5 has signum -1 and fails.
    require(minSettingFloorPriceThreshold == null || minSettingFloorPriceThreshold.signum() >= 0) { "minSettingFloorPriceThreshold must be >= 0" }
  }

  companion object {
    /**
     * Built from a string, so the value is exactly 0.01 with scale 2.
     */
    val DEFAULT_EPSILON: BigDecimal = BigDecimal("0.01")
  }
}
