/*
 * Checks how DspCreative variants choose their ad text and creative type: MRAID markup is used as
 * the ad text, and the type is VAST only when non-empty VAST content is present.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import org.junit.Assert.assertEquals
import org.junit.Test

class DspCreativeTest {
    @Test
    fun adPrefersMraidAndTypeIsVastOnlyForANonEmptyVast() {
        // With no markup, the ad text is empty and the type falls back to MRAID.
        assertEquals("" to CreativeType.MRAID, DspCreative.Default(null).let { it.ad to it.type })
        assertEquals(CreativeType.VAST, DspCreative.Default("<x/>", CreativeType.VAST).type)

        val button = DspCreative.ManualNews.GridButton("u")
        val both = DspCreative.ManualNews(button, DspCreative.ManualNews.Mraid("<html/>"), DspCreative.ManualNews.Vast("<VAST/>"))
        // With both present, the ad text is the MRAID markup, yet the type is VAST.
        assertEquals("<html/>" to CreativeType.VAST, both.ad to both.type)
        val emptyVast = DspCreative.DreamBubble(vast = DspCreative.ManualNews.Vast(""))
        // An empty VAST string counts as absent.
        assertEquals("" to CreativeType.MRAID, emptyVast.ad to emptyVast.type)
        assertEquals("<VAST/>" to CreativeType.VAST, DspCreative.DreamBubble(vast = DspCreative.ManualNews.Vast("<VAST/>")).let { it.ad to it.type })
    }
}
