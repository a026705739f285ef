/*
 * Maps a device status reply, giving whether the device is active and its device_id.
 */
package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

data class WorkerDeviceStatusResponse(
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("device_id")
    val deviceId: String,
)
