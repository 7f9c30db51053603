package com.elvelin.sirius.adapters.rtb.communication.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json

/** The kind of markup a DSP creative carries. */
@Keep
enum class CreativeType {
    MRAID,
    VAST,
}

/** The kind of a bid, read from its value. */
@Keep
enum class BidType(val value: String) {
    MRAID("mraid"),
    VAST("vast"),
}

/** The RtbRequest map fields that RtbRequest.mergeWith merges into. */
enum class NodeType {
    APP,
    USER,
    SITE,
    SOURCE,
    DEVICE,
    REGULATIONS,
    EXTENSION,
}

/** The RtbRequest set fields that RtbRequest.mergeWith unites. */
enum class SetFieldType {
    SEATS_WHITE_LIST,
    SEATS_BLACK_LIST,
    ALLOWED_CURRENCIES,
    LANGUAGE_WHITE_LIST,
    BLOCKED_CATEGORIES,
    BLOCKED_ADVERTISERS_BY_DOMAIN,
    BLOCKED_APPLICATIONS,
}

/** An impression's video object (OpenRTB). */
@Keep
data class Video(
    @Json(name = "mimes") var mimes: List<String>? = null,
    @Json(name = "w") var width: Int? = null,
    @Json(name = "h") var height: Int? = null,
)
