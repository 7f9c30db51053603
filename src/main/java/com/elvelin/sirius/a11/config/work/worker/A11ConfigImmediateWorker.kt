package com.elvelin.sirius.a11.config.work.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import unnamed.ConfigErrorCode
import unnamed.ConfigFailure
import unnamed.ConfigLoaded
import unnamed.ConfigServiceImpl
import unnamed.RuntimeState

/**
 * One-time WorkManager worker that performs a single config fetch.
 *
 * Result mapping:
 * - [ConfigLoaded] -> [Result.success]
 * - [ConfigFailure] (non-AppKeyMismatch) -> [Result.retry] (WorkManager applies backoff)
 * - [ConfigFailure] (AppKeyMismatch) -> [Result.success] (terminal, no retry)
 */
class A11ConfigImmediateWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Skip when SiriusRuntime has not been initialized in this process.
        if (!RuntimeState.ready) {
            // This reports success rather than retry, so WorkManager does not keep re-running the
            // work in a process where init never ran.
            return Result.success()
        }

        // If ready is true while runtime is null, this throws and the work fails.
        val runtime =
            RuntimeState.runtime
                ?: error("SiriusRuntime not initialized. Call A11AdsImpl.init() first.")
        // The cast fails if a different ConfigService implementation is provided.
        val configService = runtime.configService.get() as ConfigServiceImpl

        return when (val outcome = configService.fetchConfig()) {
            is ConfigLoaded -> Result.success()
            is ConfigFailure -> {
                if (outcome.error.code == ConfigErrorCode.APP_KEY_MISMATCH) {
                    // App-key mismatch is terminal and is not retried here.
                    Result.success()
                } else {
                    // Retryable failure - WorkManager schedules the retry.
                    Result.retry()
                }
            }
        }
    }
}
