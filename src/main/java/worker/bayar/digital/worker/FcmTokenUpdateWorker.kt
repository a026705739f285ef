package worker.bayar.digital.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import inject.WorkerInject
import notification.repository.NotificationRepository
import storage.LocalStore

@WorkerInject
class FcmTokenUpdateWorker(
    context: Context,
    params: WorkerParameters,
    private val repository: NotificationRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Without a stored token a retry cannot succeed, so the work fails outright instead of
        // being rescheduled.
        val token = LocalStore.getString("fcm_token") ?: return Result.failure()

        val result = repository.updateFcmToken(token)
        // Any failed update is retried with WorkManager backoff.
        return if (result.isSuccess) Result.success() else Result.retry()
    }
}
