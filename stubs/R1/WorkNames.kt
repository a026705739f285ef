// Stand-ins for renamed WorkManager classes the push service calls; each hands on to real androidx.work.
package R1

import android.content.Context
import android.net.Uri
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import storage.LocalStore
import worker.bayar.digital.worker.FcmTokenUpdateWorker

/** WorkManager. */
class w_2(private val workManager: WorkManager) {
    /** enqueueUniqueWork; the policy is the unboxed enum counted from 1 (1 REPLACE, 2 KEEP). */
    fun q(uniqueWorkName: String, policy: Int, request: r_2) {
        workManager.enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.entries[policy - 1], request.request)
    }

    companion object {
        /** Keeps a new push token where FcmTokenUpdateWorker reads it and starts that worker. */
        @JvmStatic
        fun p(context: Context, token: String) {
            LocalStore.putString("fcm_token", token)
            WorkManager.getInstance(context).enqueueUniqueWork(
                "fcm_token_update_work", ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(FcmTokenUpdateWorker::class.java),
            )
        }
    }
}

/** Data. */
class f(@JvmField val data: Data)

/** OneTimeWorkRequest. */
class r_2(@JvmField val request: OneTimeWorkRequest)

/** Constraints; the network type is the unboxed enum counted from 1 (2 CONNECTED). */
class e_2(
    networkType: Int, requiresCharging: Boolean, requiresDeviceIdle: Boolean, requiresBatteryNotLow: Boolean,
    requiresStorageNotLow: Boolean, triggerUpdateDelayMillis: Long, triggerMaxDelayMillis: Long, contentUris: Set<*>,
) {
    @JvmField val constraints: Constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.entries[networkType - 1])
        .setRequiresCharging(requiresCharging)
        .setRequiresDeviceIdle(requiresDeviceIdle)
        .setRequiresBatteryNotLow(requiresBatteryNotLow)
        .setRequiresStorageNotLow(requiresStorageNotLow)
        .apply { contentUris.forEach { addContentUriTrigger(it as Uri, false) } }
        .build()
}
