/*
 * Carries only the server's config version, read from the config_version JSON key.
 */
package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

data class WorkerConfigVersionResponse(
    @SerializedName("config_version")
    val configVersion: Long = 0,
)
