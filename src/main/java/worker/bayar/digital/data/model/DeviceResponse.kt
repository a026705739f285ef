package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson bypasses Kotlin defaults, so absent boolean keys read false and absent non-null strings
 * read null rather than failing.
 */
data class DeviceResponse(
    @SerializedName("id")
    val id: String,
    
    @SerializedName("merchant_id")
    val merchantId: String,
    
    @SerializedName("device_code")
    val deviceCode: String,
    
    @SerializedName("device_name")
    val deviceName: String?,
    
    @SerializedName("device_label")
    val deviceLabel: String?,
    
    @SerializedName("is_hardware_backed")
    val isHardwareBacked: Boolean = false,
    
    @SerializedName("is_bootloader_verified")
    val isBootloaderVerified: Boolean = false,
    
    @SerializedName("is_active")
    val isActive: Boolean,
    
    @SerializedName("created_at")
    val createdAt: String?
)
