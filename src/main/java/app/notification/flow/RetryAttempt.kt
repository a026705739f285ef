package app.notification.flow

import androidx.work.ListenableWorker
import notification.repository.NotificationRepository
import repository.ErrorKind
import repository.RepositoryException

/**
 * One retry: sends the oldest retryable mutation. A transient failure asks WorkManager for a retry;
 * an empty queue, a sent mutation or one refused for good (now blocked) ends the work.
 */
suspend fun retryAttempt(repository: NotificationRepository): ListenableWorker.Result {
    val item = repository.getRetryableQueue().firstOrNull() ?: return ListenableWorker.Result.success()
    val failure = repository.retryMutation(item).exceptionOrNull()
    val transient = (failure as? RepositoryException)?.error?.kind == ErrorKind.TRANSIENT
    return if (transient) ListenableWorker.Result.retry() else ListenableWorker.Result.success()
}
