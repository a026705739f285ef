/*
 * Request body that Gson serializes as a single token field.
 */
package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

data class WorkerFcmTokenRequest(
    @SerializedName("token")
    val token: String,
)
