package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson leaves nonce null if the key is missing, despite its type.
 */
data class ChallengeResponse(
    @SerializedName("nonce")
    val nonce: String
)
