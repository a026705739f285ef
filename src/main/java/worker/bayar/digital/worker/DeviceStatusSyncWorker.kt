package worker.bayar.digital.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import inject.WorkerInject
import notification.repository.NotificationRepository

@WorkerInject
class DeviceStatusSyncWorker(
    context: Context,
    params: WorkerParameters,
    private val repository: NotificationRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val result = repository.syncDeviceStatus()
        // Every failed sync is retried.
        return if (result.isSuccess) Result.success() else Result.retry()
    }
}
