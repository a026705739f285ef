package worker.bayar.digital.data.model

/** State of a queued mutation; a sent one leaves the queue. */
enum class MutationStatus {
    /** Queued, not tried yet. */
    PENDING,

    /** Last try failed for a transient reason. */
    FAILED,

    /** Refused for good by the gateway; never sent again. */
    BLOCKED;

    companion object {
        val retryableStatuses = setOf(PENDING, FAILED)
    }
}
