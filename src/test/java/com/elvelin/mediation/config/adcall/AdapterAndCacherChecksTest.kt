/*
 * Checks the construction-time rules of AdAdapterConfig and CacherConfig. AdAdapterConfig throws
 * IllegalStateException on a blank id or a zero load timeout. It maps contextMode to ContextMode
 * only on an exact, case-sensitive name match, and it logs an unrecognized mode. CacherConfig
 * throws IllegalArgumentException for each tested count set to zero and for a negative floor
 * threshold.
 */
package com.elvelin.mediation.config.adcall

import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import com.elvelin.mediation.config.adcall.cacher.CacherConfig
import java.math.BigDecimal
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import unnamed.ContextMode

@RunWith(RobolectricTestRunner::class)
class AdapterAndCacherChecksTest {
    @Test
    fun adapterConfigNeedsAnIdAndAPositiveTimeoutAndMatchesItsContextModeExactly() {
        // A single space counts as a missing id.
        assertThrows(IllegalStateException::class.java) { AdAdapterConfig(adAdapterId = " ", ext = null) }
        // Duration.ZERO is not positive, so it fails.
        assertThrows(IllegalStateException::class.java) { AdAdapterConfig(adAdapterId = "a", ext = null, adapterLoadTimeout = Duration.ZERO) }
        assertEquals(3.seconds, AdAdapterConfig(adAdapterId = "a", ext = null, adapterLoadTimeout = 3.seconds).adapterLoadTimeout)

        assertEquals(ContextMode.ACTIVITY, AdAdapterConfig(adAdapterId = "a", ext = null, contextMode = "ACTIVITY").contextModeEnum)
        // Lower-case "activity" does not match ACTIVITY, so the mode is left null rather than
        // guessed.
        assertNull(AdAdapterConfig(adAdapterId = "a", ext = null, contextMode = "activity").contextModeEnum)
        // The rejected config still logs its unknown cM before the id check fails.
        assertThrows(IllegalStateException::class.java) { AdAdapterConfig(ext = null, contextMode = "odd") }
        // Requiring exactly one matching log line also catches the message being logged twice.
        assertEquals(1, ShadowLog.getLogs().count { it.msg == ": unknown cM odd, the adapter's mode applies" })
    }

    @Test
    fun cacherConfigRejectsCountsBelowOneAndANegativeFloorThreshold() {
        // Each lambda breaks one rule and leaves every other field at its default, so a failure
        // points at that single field.
        for (bad in listOf<() -> CacherConfig>(
            { CacherConfig(maxConcurrentAdCalls = 0) },
            { CacherConfig(adCacheCapacity = 0) },
            { CacherConfig(sleepAfterNoFillsEpsilon = 0) },
            { CacherConfig(sleepAfterNoFillsGeneric = 0) },
            { CacherConfig(minSettingFloorPriceThreshold = BigDecimal("-0.01")) },
        )) {
            assertThrows(IllegalArgumentException::class.java) { bad() }
        }
        assertEquals(BigDecimal.ZERO, CacherConfig(minSettingFloorPriceThreshold = BigDecimal.ZERO).minSettingFloorPriceThreshold)
    }
}
