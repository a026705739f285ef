/*
 * Drains the repository's retryable queue: each pass retries every entry whose status is
 * retryable, then asks WorkManager for a later run on a transient error or reads the queue again.
 */
package worker.bayar.digital.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import inject.WorkerInject
import repository.ErrorKind
import notification.repository.NotificationRepository
import repository.RepositoryException
import worker.bayar.digital.data.model.MutationStatus

@WorkerInject
class QueueFlushWorker(
    context: Context,
    params: WorkerParameters,
    private val repository: NotificationRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        while (true) {
            val queue = repository.getRetryableQueue()
                .filter { it.status in MutationStatus.retryableStatuses }

            // An empty queue, even on the first pass, is success.
            if (queue.isEmpty()) return Result.success()

            // map runs every retry before any checks them, so one transient error does not skip
            // the rest.
            val shouldRetry = queue
                .map { repository.retryMutation(it) }
                .any { (it.exceptionOrNull() as? RepositoryException)?.error?.kind == ErrorKind.TRANSIENT }

            if (shouldRetry) return Result.retry()
            // No transient failure: read the queue again
        }
    }
}
