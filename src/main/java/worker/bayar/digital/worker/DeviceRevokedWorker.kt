package worker.bayar.digital.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import inject.WorkerInject
import notification.repository.NotificationRepository

@WorkerInject
class DeviceRevokedWorker(
    context: Context,
    params: WorkerParameters,
    private val repository: NotificationRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val reason = inputData.getString("reason") ?: "auth_revoked"

        val result = repository.revokeDevice(reason)
        // A revocation that could not be applied is retried.
        return if (result.isSuccess) Result.success() else Result.retry()
    }
}
