package worker.bayar.digital.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import repository.isTransient
import storage.LocalStore
import worker.bayar.digital.BayarWorkerApp
import worker.bayar.digital.data.model.MutationRequest
import worker.bayar.digital.data.model.WorkerConfigLocalEntry
import worker.bayar.digital.data.model.WorkerConfigRegexPattern
import worker.bayar.digital.worker.NotificationRetryWorker
import java.security.MessageDigest
import java.util.UUID

/**
 * Turns a payment notification from a package in the local config (same signing hash, text
 * matching its patterns) into a mutation and sends it; what the server can't take now stays
 * queued for NotificationRetryWorker.
 */
class PaymentNotificationListener : NotificationListenerService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onListenerConnected() {
        connected = true
    }

    override fun onListenerDisconnected() {
        connected = false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val request = toMutation(sbn) ?: return
        val repository = (application as BayarWorkerApp).repository
        scope.launch {
            val failure = repository.submitMutation(request).exceptionOrNull()
            if (failure.isTransient) {
                val retry = OneTimeWorkRequest.Builder(NotificationRetryWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()
                WorkManager.getInstance(applicationContext)
                    .enqueueUniqueWork("notification_retry_work", ExistingWorkPolicy.APPEND_OR_REPLACE, retry)
            }
        }
    }

    private fun toMutation(sbn: StatusBarNotification): MutationRequest? {
        val entry = LocalStore.configEntries().firstOrNull { it.packageName == sbn.packageName } ?: return null
        val info = try {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(sbn.packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        val signingHash = signingHash(info) ?: return null
        if (!signingHash.equals(entry.signingHash, ignoreCase = true)) return null
        val extras = sbn.notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        val body = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
        if (!matches(entry, info.versionName, "$title\n$body")) return null
        return MutationRequest(
            deviceId = LocalStore.getString("device_id") ?: "",
            packageName = sbn.packageName,
            title = title,
            body = body,
            postedAt = sbn.postTime,
            signingHash = signingHash,
            appName = info.applicationInfo?.let { packageManager.getApplicationLabel(it).toString() },
            appVersion = info.versionName,
            clientMutationId = UUID.randomUUID().toString(),
        )
    }

    /** Patterns for the app's version (or for any version) must all find their regexes in the text; none means any text. */
    private fun matches(entry: WorkerConfigLocalEntry, appVersion: String?, text: String): Boolean {
        val patterns = Gson().fromJson(entry.regexPatternsJson, Array<WorkerConfigRegexPattern>::class.java)
            .filter { it.appVersion == null || it.appVersion == appVersion }
        return patterns.isEmpty() || patterns.any { pattern ->
            pattern.regexPattern.entrySet().all { (_, regex) -> Regex(regex.asString).containsMatchIn(text) }
        }
    }

    companion object {
        @Volatile
        var connected = false

        fun isAccessGranted(context: Context): Boolean = context.getSystemService(NotificationManager::class.java)!!
            .isNotificationListenerAccessGranted(ComponentName(context, PaymentNotificationListener::class.java))

        /** SHA-256 of the package's first signing certificate, lowercase hex. */
        @Suppress("DEPRECATION")
        fun signingHash(info: PackageInfo): String? = info.signatures?.firstOrNull()?.let { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }
}
