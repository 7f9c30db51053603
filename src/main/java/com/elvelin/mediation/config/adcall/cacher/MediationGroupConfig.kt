/*
 * Pairs a string id, empty by default, with an optional BigDecimal price point.
 */
package com.elvelin.mediation.config.adcall.cacher

import java.math.BigDecimal
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediationGroupConfig(val id: String = "", val pricePoint: BigDecimal? = null)
