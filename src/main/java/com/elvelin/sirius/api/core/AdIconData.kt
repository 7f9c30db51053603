/*
 * Carries one ad's id, icon URL and name; @Keep preserves it from shrinking.
 */
package com.elvelin.sirius.api.core

import androidx.annotation.Keep

@Keep
data class AdIconData(
    val adId: String,
    val iconUrl: String,
    val name: String,
)
