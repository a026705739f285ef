package worker.bayar.digital.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import inject.WorkerInject
import notification.repository.NotificationRepository

@WorkerInject
class ConfigSyncWorker(
    context: Context,
    params: WorkerParameters,
    private val repository: NotificationRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // -1 when the push message had no usable version.
        val version = inputData.getLong("config_version", -1L)

        val result = repository.syncConfig(version)
        // Every failed sync is retried.
        return if (result.isSuccess) Result.success() else Result.retry()
    }
}
