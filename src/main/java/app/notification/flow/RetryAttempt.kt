package app.notification.flow

import androidx.work.ListenableWorker
import notification.repository.NotificationRepository
import repository.isTransient

/**
 * One retry: sends the oldest retryable mutation. A transient failure asks WorkManager for a retry;
 * an empty queue, a sent mutation or one refused for good (now blocked) ends the work.
 */
suspend fun retryAttempt(repository: NotificationRepository): ListenableWorker.Result {
    val item = repository.getRetryableQueue().firstOrNull() ?: return ListenableWorker.Result.success()
    val failure = repository.retryMutation(item).exceptionOrNull()
    return if (failure.isTransient) ListenableWorker.Result.retry() else ListenableWorker.Result.success()
}
