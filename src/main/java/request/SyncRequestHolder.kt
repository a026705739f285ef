package request

/** The priority a progress animation runs under. */
enum class SyncRequestHolder {
    Default,
}
