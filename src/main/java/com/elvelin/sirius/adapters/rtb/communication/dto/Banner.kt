/*
 * Describes a banner impression sent as JSON with the short keys w, h, pos and battr. The
 * secondary constructor takes a flag in place of the attribute list, so callers either send one
 * fixed list of blocked creative attributes or leave it null.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class Banner(
    val format: List<BannerFormat>?,
    @Json(name = "w") val width: Int,
    @Json(name = "h") val height: Int,
    val api: List<Int>?,
    @Json(name = "pos") val positionOnScreen: Int,
    @Json(name = "battr") val blockedCreativeAttributes: List<Int>? = null
) {
    /**
     * A true flag sets battr to the fixed list 1, 2, 6, 7, 15, and a false flag gives null, the
     * same as the primary constructor's default.
     */
    constructor(
        format: List<BannerFormat>?,
        width: Int,
        height: Int,
        api: List<Int>?,
        positionOnScreen: Int,
        enableBlockedCreativesList: Boolean
    ) : this(
        format = format,
        width = width,
        height = height,
        api = api,
        positionOnScreen = positionOnScreen,
        blockedCreativeAttributes = if (enableBlockedCreativesList) listOf(1, 2, 6, 7, 15) else null
    )
}
