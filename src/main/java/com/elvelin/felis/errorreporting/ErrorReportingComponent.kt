/*
 * Declares a Dagger component that takes a Context through its builder and supplies the list of
 * error reporting providers. The module fills that list with one LogErrorReportingProvider, which
 * Dagger builds through its injected constructor.
 */
package com.elvelin.felis.errorreporting

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.Provides

/** Builds the error reporting providers; Dagger generates DaggerErrorReportingComponent. */
@Component(modules = [ErrorReportingModule::class])
interface ErrorReportingComponent {
    fun reportingProviders(): List<ErrorReportingProvider>

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun context(context: Context): Builder

        fun build(): ErrorReportingComponent
    }
}

@Module
object ErrorReportingModule {
    @Provides
    fun reportingProviders(log: LogErrorReportingProvider): List<ErrorReportingProvider> = listOf(log)
}
