package unnamed

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.elvelin.sirius.a11.config.work.worker.A11ConfigImmediateWorker
import com.elvelin.sirius.a11.config.work.worker.A11ConfigPeriodicRefreshWorker
import java.util.concurrent.TimeUnit

interface ConfigRefreshScheduler {
    /** Refreshes the config every [intervalMs] from now on. */
    fun scheduleRefresh(context: Context, intervalMs: Long)

    /** Fetches once more after [backoffMs], and with WorkManager's backoff after that. */
    fun scheduleRetry(context: Context, backoffMs: Long)
}

/** Puts the config refresh and the retry of a failed fetch on WorkManager. */
class ConfigRefreshSchedulerImpl(private val context: Context) : ConfigRefreshScheduler {
    private val network = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    override fun scheduleRefresh(context: Context, intervalMs: Long) {
        val request =
            PeriodicWorkRequestBuilder<A11ConfigPeriodicRefreshWorker>(intervalMs, TimeUnit.MILLISECONDS)
                .setInitialDelay(intervalMs, TimeUnit.MILLISECONDS)
                .setConstraints(network)
                .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(REFRESH_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
    }

    override fun scheduleRetry(context: Context, backoffMs: Long) {
        val request =
            OneTimeWorkRequestBuilder<A11ConfigImmediateWorker>()
                .setInitialDelay(backoffMs, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, backoffMs, TimeUnit.MILLISECONDS)
                .setConstraints(network)
                .build()
        // KEEP: a retry already waiting, or the retry worker that is running this fetch, stays.
        WorkManager.getInstance(context).enqueueUniqueWork(RETRY_WORK, ExistingWorkPolicy.KEEP, request)
    }

    /** Stops the refresh and any waiting retry. */
    fun cancel() {
        val workManager = WorkManager.getInstance(context)
        workManager.cancelUniqueWork(REFRESH_WORK)
        workManager.cancelUniqueWork(RETRY_WORK)
    }

    companion object {
        const val REFRESH_WORK = "a11-config-refresh"
        const val RETRY_WORK = "a11-config-retry"
    }
}
