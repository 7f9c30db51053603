/*
 * Tests the checks that run when AdCallConfig variants are constructed, so an invalid tree fails
 * at creation rather than later. Small helpers build adapter configs, single-adapter calls and an
 * RTB payload with one bidder named "dsp". Each test builds valid and invalid trees and asserts
 * the exception type and, where the message matters, its prefix or suffix. Most repeated adapter
 * ids are reported as JsonDataException. In header bidding, a renderer that shares the loader's
 * id, a wrong role, or a zero timeout raises IllegalArgumentException instead.
 */
package com.elvelin.mediation.config.adcall

import com.elvelin.mediation.config.adcall.AdCallConfig.AdAdapterCallConfig
import com.elvelin.mediation.config.adcall.adapter.AdAdapterConfig
import com.elvelin.sirius.adapters.rtb.payloads.RtbAdapterPayload
import com.elvelin.sirius.adapters.rtb.payloads.RtbBidderPayload
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdCallValidationTest {
    /**
     * The defaults give an active adapter whose acFactoryImplementation is "NETWORK"; the
     * header-bidding checks below reject that value in either role.
     */
    private fun adapter(id: String, fI: String = "NETWORK", active: Boolean = true, ext: RtbAdapterPayload? = null) =
        AdAdapterConfig(adAdapterId = id, ext = ext, acFactoryImplementation = fI, active = active)

    private fun call(id: String) = AdAdapterCallConfig(adapter(id))

    /**
     * Builds an RTB ext with one bidder, "dsp", whose rendererIds are the given ids; a
     * header-bidding loader needs such a bidder naming an active renderer.
     */
    private fun bidderFor(vararg rendererIds: String) =
        RtbAdapterPayload(bidders = mapOf("dsp" to RtbBidderPayload(rendererIds = rendererIds.toList())))

    @Test
    fun ansNeedsSlotsWhoseTreesShareNoId() {
        // An ANS call with no slots is rejected outright.
        assertThrows(IllegalArgumentException::class.java) { AdCallConfig.AnsAdCallConfig(emptyList()) }
        val nested = AdCallConfig.YieldOptimizerAdCallConfig(children = listOf(call("a")))
        // The nested yield optimizer reuses "a", so ids are collected across the whole subtree,
        // and the message ends with the repeated ids in list form, here [a].
        val error = assertThrows(JsonDataException::class.java) {
            AdCallConfig.AnsAdCallConfig(listOf(call("a"), call("b"), nested))
        }
        assertTrue(error.message!!.endsWith("[a]"))
        // Distinct ids pass, and both slots are kept.
        assertEquals(2, AdCallConfig.AnsAdCallConfig(listOf(call("a"), call("b"))).slots.size)
    }

    @Test
    fun auctionAndChallengerShareNoIdUnderTheirTag() {
        val parallel = assertThrows(JsonDataException::class.java) {
            // Ids are compared across different variant types: a plain call and an ANS slot with
            // the same id clash.
            AdCallConfig.Auction2ParallelAdCallConfig(call("a"), AdCallConfig.AnsAdCallConfig(listOf(call("a"))))
        }
        // Each message starts with the tag of the variant that found the duplicate: A2PBP here,
        // A2PBC below.
        assertTrue(parallel.message!!.startsWith("A2PBP"))
        val auction2 = assertThrows(JsonDataException::class.java) { AdCallConfig.Auction2AdCallConfig(call("x"), call("x")) }
        assertTrue(auction2.message!!.startsWith("A2PBC"))
        // Distinct ids construct without throwing, so no assertion is needed.
        AdCallConfig.Auction2AdCallConfig(call("x"), call("y"))
    }

    @Test
    fun yieldOptimizerChildrenShareNoIdButMayBeEmpty() {
        assertThrows(JsonDataException::class.java) {
            // Children are checked through nested ANS slots too.
            AdCallConfig.YieldOptimizerAdCallConfig(children = listOf(call("a"), AdCallConfig.AnsAdCallConfig(listOf(call("a")))))
        }
        // An empty yield optimizer is allowed, unlike an empty ANS call.
        assertTrue(AdCallConfig.YieldOptimizerAdCallConfig().children.isEmpty())
    }

    @Test
    fun headerBiddingChecksRolesIdsBiddersAndTimeout() {
        val loader = adapter("loader", "HB_LOADER", ext = bidderFor("r1"))
        val renderer = adapter("r1", "hb_renderer")
        // This is the valid baseline: an HB_LOADER whose bidder names r1, one active renderer r1,
        // and a positive timeout; the lower-case "hb_renderer" role is accepted.
        AdCallConfig.HbAdCallConfig(loader, listOf(renderer), bidTimeoutSeconds = 2)

        fun rejects(type: Class<out Throwable>, build: () -> Unit) = assertThrows(type) { build() }
        // A loader whose factory is not HB_LOADER is refused.
        rejects(IllegalArgumentException::class.java) { AdCallConfig.HbAdCallConfig(adapter("loader", "NETWORK"), listOf(renderer)) }
        // A renderer left at the default NETWORK factory is refused.
        rejects(IllegalArgumentException::class.java) { AdCallConfig.HbAdCallConfig(loader, listOf(adapter("r1"))) }
        // The same renderer twice is a repeated id, reported as JsonDataException.
        rejects(JsonDataException::class.java) { AdCallConfig.HbAdCallConfig(loader, listOf(renderer, renderer)) }
        // A renderer reusing the loader's id is refused as IllegalArgumentException, not as a
        // duplicate.
        rejects(IllegalArgumentException::class.java) {
            AdCallConfig.HbAdCallConfig(loader, listOf(renderer, adapter("loader", "HB_RENDERER")))
        }
        // An active loader needs a bidder naming an active renderer; an inactive one does not.
        rejects(IllegalArgumentException::class.java) { AdCallConfig.HbAdCallConfig(loader, listOf(adapter("r1", "HB_RENDERER", active = false))) }
        // An inactive loader is allowed with no renderers at all.
        AdCallConfig.HbAdCallConfig(adapter("loader", "HB_LOADER", active = false), emptyList())
        // A bid timeout of zero is refused.
        rejects(IllegalArgumentException::class.java) { AdCallConfig.HbAdCallConfig(loader, listOf(renderer), bidTimeoutSeconds = 0) }
    }
}
