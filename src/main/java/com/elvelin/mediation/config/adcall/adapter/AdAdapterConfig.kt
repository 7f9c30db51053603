package com.elvelin.mediation.config.adcall.adapter

import com.elvelin.sirius.adapters.rtb.payloads.RtbAdapterPayload
import java.math.BigDecimal
import unnamed.ContextMode
import com.squareup.moshi.JsonClass
import unnamed.LogContext
import unnamed.LoggerFactory
import kotlin.time.Duration

@JsonClass(generateAdapter = true)
data class AdAdapterConfig(
    /** aAI — adapter id; must not be blank. */
    val adAdapterId: String = "",
    val ext: RtbAdapterPayload?,
    /** fI — factory implementation. */
    val acFactoryImplementation: String = "",
    val acPlacements: Map<String, String>? = emptyMap(),
    val acPriceTarget: String? = null,
    val creativeContentType: String? = null,
    val acSDKId: String = "",
    val expectedCPM: Double? = null,
    val valuationMethod: String? = null,
    val active: Boolean = true,
    /** aLTS — adapter load timeout; must be > 0 when set. */
    val adapterLoadTimeout: Duration? = null,
    /** mAS — max age in seconds. */
    val maxAgeSeconds: Int? = null,
    /** pP — price point. */
    val pricePoint: BigDecimal? = null,
    /** cM — overrides the adapter's context mode. Unknown values → fall back
     *  to the adapter's own mode. */
    val contextMode: String? = null,
    /** eAD — evict on activity death. */
    val evictOnActivityDeath: Boolean? = null,
) {
    /**
     * Matched by exact, case-sensitive enum name, so a value differing only in case resolves to
     * null. It must stay declared above init, which reads it, because initializers run in
     * declaration order.
     */
    @Transient
    val contextModeEnum: ContextMode? =
        contextMode?.let { raw -> ContextMode.entries.firstOrNull { it.name == raw } }

    init {
        if (contextMode != null || evictOnActivityDeath != null) {
            // Unknown cM value → the adapter's own mode applies; the raw string
            // is logged so a misspelled override is visible.
            if (contextMode != null && contextModeEnum == null) {
                LoggerFactory.get(LogContext.DEFAULT, "AdAdapterConfig").w(
                    "%s: unknown cM %s, the adapter's mode applies",
                    adAdapterId, contextMode,
                )
            }
            // Logs the resolved context mode and eviction flag.
            LoggerFactory.get(LogContext.DEFAULT, "AdAdapterConfig").i(
                "%s: cM=%s eAD=%s", adAdapterId, contextModeEnum, evictOnActivityDeath,
            )
        }
        // Both checks throw IllegalStateException and run after the logging, so a rejected config
        // still logs its cM.
        check(adapterLoadTimeout == null || adapterLoadTimeout > Duration.ZERO) {
            "adapterLoadTimeout (aLTS) must be > 0"
        }
        // The default is blank, so a config without aAI always fails here.
        check(adAdapterId.isNotBlank()) { "adapter id (aAI) must not be blank (renamed from aC)" }
    }
}
