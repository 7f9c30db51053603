/*
 * Fans error-reporting calls out to each provider that the component built in load supplies. load
 * must run first. Until it sets reportingProviders, every reporting method returns at once, so the
 * event is dropped, not queued. The tagged breadcrumb overload only formats its text and passes it
 * to the single-argument overload.
 */
package com.elvelin.felis.errorreporting

import android.content.Context

object FelisErrorReporting {
    private var component: ErrorReportingComponent? = null

    private var reportingProviders: List<ErrorReportingProvider>? = null

    /**
     * Calling load again replaces both the component and the provider list.
     */
    fun load(context: Context) {
        component = DaggerErrorReportingComponent.builder().context(context).build()
        reportingProviders = component!!.reportingProviders()
    }

    /**
     * Logs a breadcrumb into the error reporting provider.
     */
    @JvmStatic
    fun reportBreadcrumb(
        tag: String,
        message: String,
    ) {
        // For example, tag "Net" and message "timeout" become the breadcrumb "[Net] timeout".
        reportBreadcrumb("[$tag] $message")
    }

    /**
     * @see ErrorReportingProvider.reportBreadcrumb
     */
    @JvmStatic
    fun reportBreadcrumb(message: String) {
        for (provider in reportingProviders ?: return) {
            provider.reportBreadcrumb(message)
        }
    }

    /**
     * @see ErrorReportingProvider.addMetadata
     */
    @JvmStatic
    fun addMetadata(
        section: String,
        key: String,
        metadata: Any,
    ) {
        for (provider in reportingProviders ?: return) {
            provider.addMetadata(section, key, metadata)
        }
    }

    /**
     * Reports a captured [Throwable] non-fatal exception to all error reporting providers.
     */
    @JvmStatic
    fun reportNonFatalError(e: Throwable) {
        for (provider in reportingProviders ?: return) {
            provider.reportNonFatalError(e)
        }
    }
}
