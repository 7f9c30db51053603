/*
 * Checks that the tool's switches are stored in preferences and pushed into DebugFlags, and that a
 * fresh init reads them back along with a manifest flag. tearDown clears the held prefs and
 * verbose logging because both are process-wide and would otherwise carry into other tests.
 */
package com.elvelin.sirius.adapters.applovin.tool

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.BoolValue
import unnamed.DebugFlags
import unnamed.DebugPrefsHolder

@RunWith(RobolectricTestRunner::class)
class AppLovinMaxTestToolTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        DebugPrefsHolder.prefs = null
        DebugFlags.verboseLogging = false
    }

    @Test
    fun switchesPersistAndReachDebugFlagsAndInitReadsTheManifestFlag() {
        DebugPrefsHolder.prefs = null
        // Turning verbose logging on through the tool sets the global flag at once.
        AppLovinMaxTestTool().apply { init(app) }.onBoolValueChanged("max-verbose-logging", BoolValue(true))
        assertTrue(DebugFlags.verboseLogging)

        // A new process: the flags and the held prefs are gone, the stored switches and the manifest are not.
        DebugPrefsHolder.prefs = null
        DebugFlags.verboseLogging = false
        DebugFlags.testEnvironment = false
        // A fresh init restores verbose logging from storage, leaves creativeDebugger off, and
        // sets testEnvironment from the manifest.
        val tool = AppLovinMaxTestTool().apply { init(app) }
        assertTrue(DebugFlags.verboseLogging)
        assertFalse(DebugFlags.creativeDebugger)
        assertTrue(DebugFlags.testEnvironment)
        // The tool's own option list also reports the stored value.
        assertEquals(BoolValue(true), tool.options.first { it.key == "max-verbose-logging" }.value)
    }
}
