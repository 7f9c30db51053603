/*
 * Models the creative part of a bid response as three Moshi-mapped shapes, each exposing its
 * markup through ad and how to render it through type. Default holds one html string, while
 * ManualNews and DreamBubble carry optional MRAID and VAST payloads and take the MRAID markup
 * first. ad and type are getters recomputed on each access, so they follow the current field
 * values.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
sealed class DspCreative {
    /**
     * Never null: each subclass falls back to an empty string when no markup is present.
     */
    abstract val ad: String
    abstract val type: CreativeType

    @Keep
    @JsonClass(generateAdapter = true)
    data class Default(
        @Json(name = "html")
        val creative: String?,
        @Transient
        val overrideType: CreativeType? = null,
    ) : DspCreative() {
        override val ad: String
            get() = this.creative ?: ""
        override val type: CreativeType
            get() = overrideType ?: CreativeType.MRAID
    }

    @Keep
    @JsonClass(generateAdapter = true)
    data class ManualNews(
        @Json(name = "gridButton")
        val imageButton: GridButton,
        @Json(name = "mraid")
        val mraid: Mraid? = null,
        @Json(name = "video")
        val vast: Vast? = null,
    ) : DspCreative() {
        override val ad: String
            get() =
                this.mraid?.creative
                    ?: this.vast?.creative
                    ?: ""
        override val type: CreativeType
            get() = when (vast?.creative.isNullOrEmpty()) {
                true -> CreativeType.MRAID
                false -> CreativeType.VAST
            }

        @Keep
        @JsonClass(generateAdapter = true)
        data class GridButton(
            @Json(name = "url")
            val imageUrl: String,
        )

        @Keep
        @JsonClass(generateAdapter = true)
        data class Mraid(
            @Json(name = "html")
            val creative: String,
        )

        @Keep
        @JsonClass(generateAdapter = true)
        data class Vast(
            @Json(name = "video")
            val creative: String,
        )
    }

    @Keep
    @JsonClass(generateAdapter = true)
    data class DreamBubble(
        @Json(name = "mraid")
        val mraid: ManualNews.Mraid? = null,
        @Json(name = "vast")
        val vast: ManualNews.Vast? = null,
        @Json(name = "options")
        val options: Options? = null,
    ) : DspCreative() {
        override val ad: String
            get() =
                this.mraid?.creative
                    ?: this.vast?.creative
                    ?: ""
        override val type: CreativeType
            get() = when (vast?.creative.isNullOrEmpty()) {
                true -> CreativeType.MRAID
                false -> CreativeType.VAST
            }

        @Keep
        @JsonClass(generateAdapter = true)
        data class Options(
            @Json(name = "width")
            val width: Int? = null,
            @Json(name = "height")
            val height: Int? = null,
            @Json(name = "heightScale")
            val heightScale: Double? = null,
        )
    }
}
