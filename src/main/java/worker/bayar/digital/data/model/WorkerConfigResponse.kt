/*
 * Holds a Gson-parsed worker config: a version number and its entries, defaulting to zero and an
 * empty list.
 */
package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

data class WorkerConfigResponse(
    @SerializedName("config_version")
    val configVersion: Long = 0,
    @SerializedName("entries")
    val entries: List<WorkerConfigEntry> = emptyList(),
)
