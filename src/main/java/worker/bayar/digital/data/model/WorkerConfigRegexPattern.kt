/*
 * Pairs a raw Gson JsonObject pattern with an optional app version string.
 */
package worker.bayar.digital.data.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class WorkerConfigRegexPattern(
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("regex_pattern") val regexPattern: JsonObject
)
