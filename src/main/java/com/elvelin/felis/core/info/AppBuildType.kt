/*
 * Enumerates app build types; @Keep preserves the constant names from shrinking.
 */
package com.elvelin.felis.core.info

import androidx.annotation.Keep

@Keep
enum class AppBuildType {
    UNKNOWN,
    DEBUG,
    PROD,
    RELEASE,
}
