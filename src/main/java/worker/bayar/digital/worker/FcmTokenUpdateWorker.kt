/*
 * Sends the saved push token to the notification repository in the background: enqueue stores the
 * token in LocalStore first, then schedules this worker, whose doWork reads the same key back.
 */
package worker.bayar.digital.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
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
        // A missing token ends the work as failed rather than retried.
        val token = LocalStore.getString("fcm_token") ?: return Result.failure()

        val result = repository.updateFcmToken(token)
        // A retried run reads LocalStore again, so it sends the newest token saved since.
        return if (result.isSuccess) Result.success() else Result.retry()
    }

    companion object {
        /** Keeps a new push token where doWork reads it and starts this worker. */
        @JvmStatic
        fun enqueue(context: Context, token: String) {
            LocalStore.putString("fcm_token", token)
            // With REPLACE, work still pending under this name is replaced, so only the latest
            // request is left to run.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "fcm_token_update_work", ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(FcmTokenUpdateWorker::class.java),
            )
        }
    }
}
