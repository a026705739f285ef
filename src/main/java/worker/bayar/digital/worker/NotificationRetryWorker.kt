/*
 * Runs retryAttempt with the notification repository on the IO dispatcher and returns its value as
 * the work result, so retryAttempt alone decides between success, failure and retry.
 */
package worker.bayar.digital.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.notification.flow.retryAttempt
import inject.WorkerInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notification.repository.NotificationRepository

@WorkerInject
class NotificationRetryWorker(
    context: Context,
    workerParams: WorkerParameters,
    private val notificationRepository: NotificationRepository,
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        retryAttempt(notificationRepository)
    }
}
