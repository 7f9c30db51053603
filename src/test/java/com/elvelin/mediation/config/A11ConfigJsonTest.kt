package com.elvelin.mediation.config

import com.elvelin.mediation.config.adcall.AdCallConfig
import com.elvelin.mediation.config.retriever.AdCacheRetrieverConfig
import com.elvelin.sirius.core.json.SdkJson
import java.math.BigDecimal
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class A11ConfigJsonTest {
    private val adapter = SdkJson.moshi.adapter(A11Config::class.java)

    @Test
    fun readsTheConfigDropsTheBadAdUnitAndWritesItBack() {
        val json = javaClass.getResource("/config/full-config.json")!!.readText()
        val config = adapter.fromJson(json)!!

        assertEquals("1.0.0", config.sdkVersion)
        assertEquals(1800.seconds, config.configRefreshInterval)
        assertEquals(AdapterInitType.LAZY, config.adapterInitType)
        assertEquals(listOf("api-sdk-init"), config.telemetryConfig!!.telemetryEventIds)
        // The ad unit without "aC" is dropped; the other stays whole.
        assertEquals(listOf("inter-main"), config.adUnits.map { it.displayName })
        val unit = config.adUnits.single()
        assertEquals(AdCacheRetrieverConfig.QualityFirst(listOf("applovin")), unit.adCacheRetriever)
        val yo = unit.adCall as AdCallConfig.YieldOptimizerAdCallConfig
        assertEquals(BigDecimal("0.5"), yo.floorPrice)
        assertEquals(2, yo.cacherConfig.maxConcurrentAdCalls)
        assertEquals(
            listOf("AdAdapterCallConfig", "AnsAdCallConfig", "Auction2AdCallConfig", "HbAdCallConfig"),
            yo.children.map { it::class.simpleName },
        )
        val direct = (yo.children[0] as AdCallConfig.AdAdapterCallConfig).adapter
        assertEquals(BigDecimal("2.5"), direct.pricePoint)
        assertEquals(10.seconds, direct.adapterLoadTimeout)
        assertEquals(mapOf("adUnitIds" to "max-1"), direct.acPlacements)
        val auction = yo.children[2] as AdCallConfig.Auction2AdCallConfig
        assertFalse((auction.challenger as AdCallConfig.AdAdapterCallConfig).adapter.active)
        val hb = yo.children[3] as AdCallConfig.HbAdCallConfig
        val payload = hb.loader.ext!!
        assertEquals(listOf("hb-renderer"), payload.bidders!!["dsp"]!!.rendererIds)
        assertEquals(500, payload.openRtbRequest!!.maxExchangeTimeMillis)
        assertEquals(setOf("USD"), payload.openRtbRequest!!.allowedCurrencies)

        assertEquals(config, adapter.fromJson(adapter.toJson(config)))
    }
}
