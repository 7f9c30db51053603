package com.elvelin.felis.errorreporting

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
// The object keeps its providers for the sandbox's life, so the before-load case runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class FelisErrorReportingTest {
    private fun reports() = ShadowLog.getLogsForTag(LogErrorReportingProvider.TAG)

    @Test
    fun a_reportsBeforeLoadAreDroppedWithoutFailing() {
        FelisErrorReporting.reportBreadcrumb("early")
        FelisErrorReporting.addMetadata("s", "k", 1)
        FelisErrorReporting.reportNonFatalError(IllegalStateException("early"))
        assertTrue(reports().isEmpty())
    }

    @Test
    fun b_loadedReportingWritesEachReportThroughTheProvider() {
        FelisErrorReporting.load(RuntimeEnvironment.getApplication())
        val error = IllegalStateException("boom")

        FelisErrorReporting.reportBreadcrumb("Ads", "ready")
        FelisErrorReporting.reportBreadcrumb("plain")
        FelisErrorReporting.addMetadata("device", "model", "pixel")
        FelisErrorReporting.reportNonFatalError(error)

        val logs = reports()
        assertEquals(
            listOf("breadcrumb: [Ads] ready", "breadcrumb: plain", "metadata: device.model = pixel", "non-fatal error"),
            logs.map { it.msg },
        )
        assertSame(error, logs.last().throwable)
    }
}
