package worker.bayar.digital.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import inject.WorkerInject
import notification.repository.NotificationRepository

@WorkerInject
class DeviceLifecycleWorker(
    context: Context,
    params: WorkerParameters,
    private val repository: NotificationRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val action = inputData.getString("action") ?: "UNKNOWN"

        val result = repository.syncDeviceLifecycle(action)
        // Every failed sync is retried.
        return if (result.isSuccess) Result.success() else Result.retry()
    }
}
