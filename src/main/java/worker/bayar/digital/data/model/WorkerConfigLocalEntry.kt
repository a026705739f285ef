/*
 * Holds a configuration entry whose regex patterns are kept as a single JSON string.
 */
package worker.bayar.digital.data.model

data class WorkerConfigLocalEntry(
    val packageName: String,
    val signingHash: String,
    val regexPatternsJson: String
)
