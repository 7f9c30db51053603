package com.elvelin.sirius.a11.config.work.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import unnamed.ConfigErrorCode
import unnamed.ConfigFailure
import unnamed.ConfigServiceImpl
import unnamed.RuntimeState

/**
 * Periodic WorkManager worker that refreshes the config.
 *
 * When the fetch fails for a network-related reason (timeout, no network, I/O error),
 * another refresh is scheduled using the configured interval, or the default one when
 * no config is available. The worker always reports success.
 */
class A11ConfigPeriodicRefreshWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Skip when SiriusRuntime has not been initialized in this process.
        if (!RuntimeState.ready) {
            // This reports success so the work does not fail in a process where init never ran.
            return Result.success()
        }

        val configService =
            (
                RuntimeState.runtime
                    ?: error("SiriusRuntime not initialized. Call A11AdsImpl.init() first.")
            ).configService.get()
        val refreshScheduler =
            (
                RuntimeState.runtime
                    ?: error("SiriusRuntime not initialized. Call A11AdsImpl.init() first.")
            ).configRefreshScheduler.get()

        val outcome = (configService as ConfigServiceImpl).fetchConfig()

        // The code is null when the fetch did not fail.
        val code = (outcome as? ConfigFailure)?.error?.code
        // Only these network-related failures schedule an extra refresh. A success or any other
        // failure schedules nothing.
        if (code == ConfigErrorCode.FETCH_TIMEOUT ||
            code == ConfigErrorCode.NO_NETWORK ||
            code == ConfigErrorCode.FETCH_FAILED_IO
        ) {
            val context = applicationContext
            // The config is null before any config is applied, and then the default interval is
            // used.
            val config = configService.configHolder.config.value
            val intervalMs =
                config?.configRefreshInterval?.inWholeMilliseconds ?: ConfigServiceImpl.DEFAULT_REFRESH_INTERVAL_MS
            refreshScheduler.scheduleRefresh(context, intervalMs)
        }
        // Success is returned even after a failed fetch, so WorkManager backoff is never used. The
        // only follow-up is the scheduleRefresh call above.
        return Result.success()
    }
}
