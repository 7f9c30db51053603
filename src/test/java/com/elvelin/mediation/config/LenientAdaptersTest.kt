/*
 * Checks four lenient Moshi adapters by feeding each one JSON text through a fresh JsonReader, or
 * a plain value, and comparing the results. On the inputs tried here, the boolean and init-type
 * adapters map anything they do not recognize to a fixed fallback instead of throwing. The decimal
 * adapter accepts quoted or bare numbers but still throws on non-numeric text.
 */
package com.elvelin.mediation.config

import com.elvelin.felis.core.networking.util.BooleanAdapter
import com.elvelin.sirius.config.BigDecimalAdapter
import com.elvelin.sirius.config.DurationAdapter
import com.squareup.moshi.JsonReader
import java.math.BigDecimal
import kotlin.time.Duration.Companion.seconds
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LenientAdaptersTest {
    /**
     * Each call wraps the text in a new okio Buffer, so every input is read from its start with
     * nothing left over from an earlier read.
     */
    private fun reader(json: String) = JsonReader.of(Buffer().writeUtf8(json))

    @Test
    fun booleanAdapterForcesEveryValueToABoolean() {
        val adapter = BooleanAdapter()
        // Bare true and the quoted upper-case "TRUE" give true; "yes", the number 1, null and an
        // object all give false rather than an error.
        val read = listOf("true", "\"TRUE\"", "\"yes\"", "1", "null", "{\"a\":1}").map { adapter.fromJson(reader(it)) }
        assertEquals(listOf(true, true, false, false, false, false), read)
    }

    @Test
    fun adapterInitTypeFallsBackToEager() {
        val adapter = AdapterInitTypeAdapter()
        // Case is ignored for "lazy"; unknown text, null and a number all fall back to EAGER.
        val read = listOf("\"lazy\"", "\"LAZY\"", "\"other\"", "null", "7").map { adapter.fromJson(reader(it)) }
        assertEquals(listOf(AdapterInitType.LAZY, AdapterInitType.LAZY, AdapterInitType.EAGER, AdapterInitType.EAGER, AdapterInitType.EAGER), read)
    }

    @Test
    fun bigDecimalAdapterKeepsTheTextAndRefusesNonNumbers() {
        val adapter = BigDecimalAdapter()
        // The quoted form keeps its trailing zero, which matters because BigDecimal equals
        // compares scale, so 1.50 is not equal to 1.5.
        assertEquals(BigDecimal("1.50"), adapter.fromJson(reader("\"1.50\"")))
        assertEquals(BigDecimal("2.25"), adapter.fromJson(reader("2.25")))
        assertNull(adapter.fromJson(reader("null")))
        assertThrows(NumberFormatException::class.java) { adapter.fromJson(reader("\"abc\"")) }
    }

    @Test
    fun durationAdapterReadsAndWritesWholeSeconds() {
        val adapter = DurationAdapter()
        // This adapter works on plain numbers, not a JsonReader: 30 becomes 30 seconds, null stays
        // null, and 90 seconds is written back as 90L.
        assertEquals(30.seconds, adapter.fromJson(30))
        assertNull(adapter.fromJson(null))
        assertEquals(90L, adapter.toJson(90.seconds))
    }
}
