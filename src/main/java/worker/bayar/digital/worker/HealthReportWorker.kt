/*
 * Submits a health report for the request_id in the work's input data, and asks WorkManager to
 * retry whenever the repository result is not a success.
 */
package worker.bayar.digital.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import inject.WorkerInject
import notification.repository.NotificationRepository

@WorkerInject
class HealthReportWorker(
    context: Context,
    params: WorkerParameters,
    private val repository: NotificationRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Null when the input has no request_id; it is passed on as is.
        val requestId = inputData.getString("request_id")

        val result = repository.submitHealthReport(requestId)
        return if (result.isSuccess) Result.success() else Result.retry()
    }
}
