package com.elvelin.felis.errorreporting

/** A place that error reports go to. */
interface ErrorReportingProvider {
    fun reportBreadcrumb(message: String)

    fun addMetadata(
        section: String,
        key: String,
        metadata: Any,
    )

    fun reportNonFatalError(e: Throwable)
}
