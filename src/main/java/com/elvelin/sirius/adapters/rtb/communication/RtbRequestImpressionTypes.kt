/*
 * Names the two impression kinds, banner and video, that an RTB request can use.
 */
package com.elvelin.sirius.adapters.rtb.communication

import androidx.annotation.Keep

@Keep
enum class RtbRequestImpressionTypes {
    BANNER,
    VIDEO
}
