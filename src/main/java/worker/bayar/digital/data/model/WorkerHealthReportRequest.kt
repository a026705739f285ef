/*
 * Request body for a worker health report, which Gson serializes under snake_case keys. It bundles
 * the app version, the notification access, listener and foreground service flags, the local
 * config version, the pending and blocked queue counts, and the latest acknowledgment time and
 * error code.
 */
package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only requestId has a default, so callers may leave it out; every other field, nullable or not,
 * must be passed explicitly, even when its value is null.
 */
data class WorkerHealthReportRequest(
    @SerializedName("app_version_name")
    val appVersionName: String?,
    @SerializedName("app_version_code")
    val appVersionCode: Int,
    @SerializedName("notification_access_granted")
    val notificationAccessGranted: Boolean,
    @SerializedName("listener_connected")
    val listenerConnected: Boolean,
    @SerializedName("foreground_service_enabled")
    val foregroundServiceEnabled: Boolean,
    @SerializedName("local_config_version")
    val localConfigVersion: Long,
    @SerializedName("pending_queue_count")
    val pendingQueueCount: Int,
    @SerializedName("blocked_queue_count")
    val blockedQueueCount: Int,
    @SerializedName("oldest_pending_age_bucket")
    val oldestPendingAgeBucket: String?,
    @SerializedName("last_mutation_ack_at")
    val lastMutationAckAt: Long?,
    @SerializedName("last_error_code")
    val lastErrorCode: String?,
    @SerializedName("request_id")
    val requestId: String? = null,
)
