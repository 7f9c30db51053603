/*
 * Groups a discovery type (FIXED by default) and an ad call order (empty by default), both
 * non-null, with eight nullable settings, including the nested HybridDynamicConfig and other
 * config objects.
 */
package com.elvelin.mediation.config.adcall.cacher

import java.math.BigDecimal
import com.squareup.moshi.JsonClass
import unnamed.PriceDiscoveryType

@JsonClass(generateAdapter = true)
data class PriceDiscoveryConfig(
  val type: PriceDiscoveryType = PriceDiscoveryType.FIXED,
  val adCallOrder: List<Any?> = emptyList(),
  val searchPoints: List<Any?>? = null,
  val defaultPrice: BigDecimal? = null,
  val maxWaterfallCalls: Int? = null,
  val penaltyBoxForced: Boolean? = null,
  val hybridDynamicConfig: HybridDynamicConfig? = null,
  val fixedHybridConfig: FixedHybridConfig? = null,
  val universalHybridConfig: UniversalHybridConfig? = null,
  val adMobProConfig: AdMobProConfig? = null
)
