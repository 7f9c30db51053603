package com.elvelin.mediation.config

import com.elvelin.mediation.config.telemetry.TelemetryConfig
import com.elvelin.sirius.core.json.SdkJson
import com.squareup.moshi.JsonDataException
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class A11ConfigDefaultsTest {
    private val adapter = SdkJson.moshi.adapter(A11Config::class.java)

    @Test
    fun absentKeysTakeTheDefaultsAndExplicitNullIntervalsStayNull() {
        val defaults = adapter.fromJson("{}")!!
        assertEquals(3600.seconds, defaults.configRefreshInterval)
        assertEquals(60.seconds, defaults.configRetryInterval)
        assertEquals(AdapterInitType.EAGER, defaults.adapterInitType)
        assertEquals(emptyList<Any>(), defaults.adUnits)

        val nulls = adapter.fromJson("""{"rFIS":null,"rTIS":null,"lastFetchedAt":5}""")!!
        assertNull(nulls.configRefreshInterval)
        assertNull(nulls.configRetryInterval)
        assertEquals(5L, nulls.lastFetchedAt)
    }

    @Test
    fun explicitNullsFailWhereTheFieldHasNoNullAndTelemetryKeepsANullFlag() {
        // aIT's own adapter reads null as EAGER.
        assertEquals(AdapterInitType.EAGER, adapter.fromJson("""{"aIT":null}""")!!.adapterInitType)
        for (json in listOf("""{"aUs":null}""", """{"lastFetchedAt":null}""")) {
            assertThrows(JsonDataException::class.java) { adapter.fromJson(json) }
        }
        val telemetry = SdkJson.moshi.adapter(TelemetryConfig::class.java)
        assertEquals(false, telemetry.fromJson("{}")!!.eventDataFieldEnabled)
        assertNull(telemetry.fromJson("""{"eDFE":null}""")!!.eventDataFieldEnabled)
    }
}
