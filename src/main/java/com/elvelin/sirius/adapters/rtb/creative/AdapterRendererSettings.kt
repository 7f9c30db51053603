package com.elvelin.sirius.adapters.rtb.creative

import com.squareup.moshi.JsonClass as a23
import unnamed.dh9
import unnamed.pr1
import unnamed.sr1

/**
 * Each default applies when its key is absent from the parsed JSON.
 */
@a23(generateAdapter = true)
data class AdapterRendererSettings(
    val showCloseButtonAfter: pr1? = pr1(dh9.I(5, sr1.SECONDS)),
    val useInlineInstall: Boolean = true,
    val isSkipDialogEnabled: Boolean = true,
    val isIgnoreSafeArea: Boolean? = false
)
