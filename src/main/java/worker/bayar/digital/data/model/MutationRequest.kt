package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

/**
 * signedAt defaults to postedAt, so postedAt 1700 gives signedAt 1700; null optional fields are
 * left out by default Gson.
 */
data class MutationRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("package_name") val packageName: String,
    @SerializedName("title") val title: String? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("posted_at") val postedAt: Long,
    @SerializedName("signed_at") val signedAt: Long = postedAt,
    @SerializedName("signing_hash") val signingHash: String? = null,
    @SerializedName("app_name") val appName: String? = null,
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("client_mutation_id") val clientMutationId: String? = null
)
