package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

/**
 * isActive reads false when the key is absent from the JSON.
 */
data class HeartbeatResponse(
    @SerializedName("is_active")
    val isActive: Boolean,
    
    @SerializedName("device_id")
    val deviceId: String
)
