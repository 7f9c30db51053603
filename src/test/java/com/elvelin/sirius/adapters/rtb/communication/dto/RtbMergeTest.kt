/*
 * Checks the merge rules on RTB request and impression objects: maps merge recursively, sets are
 * united, and null or empty input leaves an absent field null.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RtbMergeTest {
    @Test
    fun requestMergesNodesDeeplyAndUnitesSets() {
        val request = RtbRequest(device = mutableMapOf("geo" to mapOf("lat" to 1), "os" to "android"), allowedCurrencies = setOf("USD"))
        // The geo maps merge key by key, while os, a string on one side and a map on the other, is
        // replaced by the incoming map.
        request.mergeWith(NodeType.DEVICE, mapOf("geo" to mapOf("lon" to 2), "ua" to "x", "os" to mapOf("n" to 1)))
        assertEquals(mapOf("geo" to mapOf("lat" to 1, "lon" to 2), "os" to mapOf("n" to 1), "ua" to "x"), request.device)

        // Merging null into an absent node leaves it null; a real map then fills it.
        request.mergeWith(NodeType.APP, null)
        assertNull(request.app)
        request.mergeWith(NodeType.APP, mapOf("bundle" to "b"))
        assertEquals(mapOf("bundle" to "b"), request.app)

        request.mergeWith(SetFieldType.ALLOWED_CURRENCIES, setOf("USD", "EUR"))
        assertEquals(setOf("USD", "EUR"), request.allowedCurrencies)
        // An empty set does not create the field.
        request.mergeWith(SetFieldType.BLOCKED_CATEGORIES, emptySet())
        assertNull(request.blockedCategories)
    }

    @Test
    fun impressionMergesExtensionsKeepingExistingValuesAndDroppingEmptyOnes() {
        val impression = Impression(extensionMap = mutableMapOf("a" to mapOf("x" to 1), "flag" to true))
        // Existing values win, so a.x stays 1 while a.y is added; the empty b is dropped, but the
        // empty adforce is kept.
        impression.mergeExtWith(mapOf("a" to mapOf("x" to 2, "y" to 3), "b" to emptyMap(), "adforce" to emptyMap()))
        assertEquals(mapOf("a" to mapOf("x" to 1, "y" to 3), "adforce" to emptyMap<String, Any>()), impression.extensionMap)
    }
}
