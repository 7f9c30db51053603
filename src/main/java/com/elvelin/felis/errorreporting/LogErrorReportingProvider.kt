/*
 * Reports errors by logging them. Breadcrumbs and metadata are logged at info level, and non-fatal
 * errors at error level with their stack trace, all under one tag.
 */
package com.elvelin.felis.errorreporting

import android.util.Log
import javax.inject.Inject

/** The program's own provider: writes each report to android.util.Log under the tag "FelisErrors". */
class LogErrorReportingProvider @Inject constructor() : ErrorReportingProvider {
    override fun reportBreadcrumb(message: String) {
        Log.i(TAG, "breadcrumb: $message")
    }

    override fun addMetadata(
        section: String,
        key: String,
        metadata: Any,
    ) {
        // Metadata is printed as section.key = value, using the value's toString.
        Log.i(TAG, "metadata: $section.$key = $metadata")
    }

    override fun reportNonFatalError(e: Throwable) {
        Log.e(TAG, "non-fatal error", e)
    }

    companion object {
        const val TAG = "FelisErrors"
    }
}
