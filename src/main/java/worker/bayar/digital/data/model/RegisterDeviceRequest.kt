/*
 * Holds the body of a device registration request, which Gson writes as JSON under the annotated
 * snake_case keys.
 */
package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only certificates and publicKey have defaults, so Kotlin callers may leave them out.
 */
data class RegisterDeviceRequest(
    @SerializedName("device_code") val deviceCode: String,
    @SerializedName("device_name") val deviceName: String?,
    @SerializedName("device_label") val deviceLabel: String?,
    @SerializedName("certificates") val certificates: List<String>? = null,
    @SerializedName("public_key") val publicKey: String? = null,
    @SerializedName("worker_version_name") val workerVersionName: String,
    @SerializedName("worker_version_code") val workerVersionCode: Int
)
