package com.elvelin.sirius.adapters.rtb.creative

import com.squareup.moshi.JsonClass
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Each default applies when its key is absent from the parsed JSON.
 */
@JsonClass(generateAdapter = true)
data class AdapterRendererSettings(
    val showCloseButtonAfter: Duration? = 5.toDuration(DurationUnit.SECONDS),
    val useInlineInstall: Boolean = true,
    val isSkipDialogEnabled: Boolean = true,
    val isIgnoreSafeArea: Boolean? = false
)
