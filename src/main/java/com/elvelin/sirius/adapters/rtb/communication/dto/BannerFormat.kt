/*
 * One allowed banner size, written to JSON as w for width and h for height.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class BannerFormat(
    @Json(name = "w") val width: Int,
    @Json(name = "h") val height: Int
)
