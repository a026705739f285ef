package worker.bayar.digital.data.model

/** A mutation kept in the on-device retry queue. */
data class QueuedMutation(
    val id: Long,
    val request: MutationRequest,
    val status: MutationStatus,
    val createdAt: Long,
)
