package datastore.edit

import java.util.concurrent.atomic.AtomicBoolean

/** Preferences being edited; once committed they are frozen. */
class MutablePreferences(private val map: MutableMap<String, Any?>, committed: Boolean) {
    val commitLock = CommitLock(committed)

    fun current(): Map<String, Any?> = map

    operator fun set(key: String, value: Any?) {
        check(!commitLock.committed.get()) { "Preferences are committed" }
        map[key] = value
    }

    class CommitLock(committed: Boolean) {
        val committed = AtomicBoolean(committed)
    }
}
