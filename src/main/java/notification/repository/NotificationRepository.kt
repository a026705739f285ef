package notification.repository

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import fenvatra.DeviceKeySigner
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import repository.ErrorKind
import repository.RepositoryError
import repository.RepositoryException
import repository.isTransient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import storage.LocalStore
import worker.bayar.digital.R
import worker.bayar.digital.data.local.MutationQueue
import worker.bayar.digital.data.model.ApiResponse
import worker.bayar.digital.data.model.MutationRequest
import worker.bayar.digital.data.model.MutationResponse
import worker.bayar.digital.data.model.MutationStatus
import worker.bayar.digital.data.model.QueuedMutation
import worker.bayar.digital.data.model.RegisterDeviceRequest
import worker.bayar.digital.data.model.WorkerConfigLocalEntry
import worker.bayar.digital.data.model.WorkerFcmTokenRequest
import worker.bayar.digital.data.model.WorkerHealthReportRequest
import worker.bayar.digital.data.network.NotificationApiService
import worker.bayar.digital.notification.PaymentNotificationListener
import java.io.IOException

/**
 * The gateway calls the workers and the notification listener make. The base URL, API key and
 * device code are settings (LocalStore, else the app's resources). Device-scoped calls register the
 * device first and carry a fresh challenge nonce with its DeviceKeySigner signature.
 */
class NotificationRepository(private val context: Context) {
    private val queue = MutationQueue(context)
    private val gson = Gson()
    private val registration = Mutex()
    private var service: Pair<String, NotificationApiService>? = null

    private fun setting(key: String, default: Int) = LocalStore.getString(key) ?: context.getString(default)

    private val apiKey get() = setting("gateway_api_key", R.string.gateway_api_key)

    @Synchronized
    private fun api(): NotificationApiService {
        val baseUrl = setting("gateway_base_url", R.string.gateway_base_url)
        service?.takeIf { it.first == baseUrl }?.let { return it.second }
        val created = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
            .create(NotificationApiService::class.java)
        service = baseUrl to created
        return created
    }

    /** Runs one call and unwraps the envelope; a network error or a 5xx is TRANSIENT. */
    private suspend fun <T> call(request: suspend NotificationApiService.() -> Response<ApiResponse<T>>): T? {
        val response = try {
            api().request()
        } catch (e: IOException) {
            throw failure(ErrorKind.TRANSIENT, "network_error", e.message)
        }
        val body = response.body()
        if (response.isSuccessful && body?.success == true) return body.data
        val error = body ?: runCatching { gson.fromJson(response.errorBody()?.charStream(), ApiResponse::class.java) }.getOrNull()
        val kind = when (response.code()) {
            in 500..599 -> ErrorKind.TRANSIENT
            401, 403 -> ErrorKind.UNAUTHORIZED
            else -> ErrorKind.REJECTED
        }
        throw failure(kind, error?.code ?: "http_${response.code()}", error?.message ?: response.message())
    }

    private fun failure(kind: ErrorKind, code: String, message: String?): RepositoryException {
        LocalStore.putString("last_error_code", code)
        return RepositoryException(RepositoryError(kind, code, message))
    }

    private suspend fun challenge(): String = call { getDeviceChallenge(apiKey) }!!.nonce

    /** The kept device id; without one (or without its key) the device registers first. */
    private suspend fun deviceId(): String = registration.withLock {
        LocalStore.getString("device_id")?.takeIf { DeviceKeySigner.hasKeyPair() }?.let { return it }
        DeviceKeySigner.generateKeyPair(challenge().toByteArray())
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val request = RegisterDeviceRequest(
            setting("device_code", R.string.device_code), Build.MODEL, Build.MANUFACTURER,
            DeviceKeySigner.getCertificateChainBase64(), DeviceKeySigner.getPublicKeyPem(),
            info.versionName ?: "", info.versionCode,
        )
        val device = call { registerDevice(apiKey, request) }!!
        LocalStore.putString("device_id", device.id)
        LocalStore.putBoolean("device_active", device.isActive)
        device.id
    }

    private suspend fun <T> signed(request: suspend NotificationApiService.(String, String, String, String) -> Response<ApiResponse<T>>): T? {
        val deviceId = deviceId()
        val nonce = challenge()
        val signature = DeviceKeySigner.sign(nonce.toByteArray())
        return call { request(deviceId, apiKey, nonce, signature) }
    }

    suspend fun updateFcmToken(token: String): Result<Unit> = runCatching {
        signed { _, key, nonce, signature -> updateFcmToken(key, nonce, signature, WorkerFcmTokenRequest(token)) }
        Unit
    }

    suspend fun submitHealthReport(requestId: String?): Result<Unit> = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val pending = queue.list(MutationStatus.retryableStatuses)
        val report = WorkerHealthReportRequest(
            info.versionName, info.versionCode,
            PaymentNotificationListener.isAccessGranted(context), PaymentNotificationListener.connected, false,
            LocalStore.configVersion(), pending.size, queue.list(setOf(MutationStatus.BLOCKED)).size,
            pending.firstOrNull()?.let { ageBucket(System.currentTimeMillis() - it.createdAt) },
            LocalStore.getLong("last_mutation_ack_at"), LocalStore.getString("last_error_code"), requestId,
        )
        signed { _, key, nonce, signature -> submitHealthReport(key, nonce, signature, report) }
        Unit
    }

    private fun ageBucket(ageMillis: Long): String = when {
        ageMillis < 5 * 60_000L -> "<5m"
        ageMillis < 60 * 60_000L -> "5m-1h"
        ageMillis < 24 * 60 * 60_000L -> "1h-24h"
        else -> ">24h"
    }

    /** Fetches the config when the server's version is newer than the local one. True when it changed. */
    suspend fun syncConfig(requestedVersion: Long): Result<Boolean> = runCatching {
        val localVersion = LocalStore.configVersion()
        // A known version that is not newer than the local one needs nothing from the server.
        if (requestedVersion in 0..localVersion) return@runCatching false
        val serverVersion = signed { _, key, nonce, signature -> getWorkerConfigVersion(key, nonce, signature) }!!.configVersion
        if (serverVersion <= localVersion) return@runCatching false
        val config = signed { _, key, nonce, signature -> getWorkerConfig(key, nonce, signature) }!!
        LocalStore.saveConfig(
            config.configVersion,
            config.entries.map { WorkerConfigLocalEntry(it.packageName, it.signingHash, gson.toJson(it.regexPatterns)) },
        )
        true
    }

    /** Keeps the server's active flag for this device (devices/status). */
    suspend fun syncDeviceStatus(): Result<Boolean> = runCatching {
        val deviceId = deviceId()
        val status = call { getWorkerDeviceStatus(apiKey, deviceId) }!!
        LocalStore.putBoolean("device_active", status.isActive)
        status.isActive
    }

    /** After a lifecycle change: reads the device record (devices/me), then checks in (ping). */
    suspend fun syncDeviceLifecycle(action: String): Result<Boolean> = runCatching {
        val device = signed { _, key, nonce, signature -> getDeviceMe(key, nonce, signature) }!!
        LocalStore.putBoolean("device_active", device.isActive)
        signed { _, key, nonce, signature -> heartbeat(key, nonce, signature) }
        device.isActive
    }

    /** Drops the device key and id, so the next device-scoped call registers afresh. */
    fun revokeDevice(reason: String): Result<Unit> = runCatching {
        DeviceKeySigner.deleteKeyPair()
        LocalStore.remove("device_id")
        LocalStore.remove("device_active")
        LocalStore.putString("last_error_code", reason)
    }

    fun getRetryableQueue(): List<QueuedMutation> = queue.list(MutationStatus.retryableStatuses)

    /** Queues a new mutation, then sends it. */
    suspend fun submitMutation(request: MutationRequest): Result<MutationResponse?> = retryMutation(queue.add(request))

    /**
     * Sends a queued mutation under the current device id. Sent, it leaves the queue; a transient
     * failure keeps it retryable (FAILED); any other failure blocks it.
     */
    suspend fun retryMutation(item: QueuedMutation): Result<MutationResponse?> = runCatching {
        signed { deviceId, key, nonce, signature -> postMutation(key, nonce, signature, item.request.copy(deviceId = deviceId)) }
    }.onSuccess {
        queue.remove(item.id)
        LocalStore.putLong("last_mutation_ack_at", System.currentTimeMillis())
    }.onFailure {
        queue.setStatus(item.id, if (it.isTransient) MutationStatus.FAILED else MutationStatus.BLOCKED)
    }
}
