/*
 * Selects eager or lazy mediation adapter initialization; @Keep preserves names.
 */
package com.elvelin.mediation.config

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
@Keep
enum class AdapterInitType {
    EAGER,
    LAZY,
    ;

    companion object
}
