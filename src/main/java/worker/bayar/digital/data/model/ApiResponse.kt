package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

/**
 * Generic envelope; code, message, data and errors stay null whenever the JSON omits them.
 */
data class ApiResponse<T>(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("code")
    val code: String? = null,
    
    @SerializedName("message")
    val message: String? = null,
    
    @SerializedName("data")
    val data: T? = null,
    
    @SerializedName("errors")
    val errors: Map<String, String>? = null
)
