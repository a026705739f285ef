/*
 * Holds one configuration entry read through Gson: a package name, its signing hash and that
 * package's regex patterns.
 */
package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

data class WorkerConfigEntry(
    @SerializedName("package_name") val packageName: String,
    @SerializedName("signing_hash") val signingHash: String,
    @SerializedName("regex_patterns") val regexPatterns: List<WorkerConfigRegexPattern> = emptyList()
)
