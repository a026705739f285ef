package sync

import signal.Signal
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ResumeLatch : Signal {

    var resumed: Boolean = false
    var pending: Continuation<Unit>? = null

    /**
     * Each call replaces pending with its own continuation, chaining earlier waiters behind it.
     */
    suspend fun await() {
        if (resumed) return
        val resume = pending
        suspendCoroutine<Unit> { continuation ->
            pending = continuation
        }
        // The previously waiting caller is released only after this one is resumed
        resume?.resume(Unit)
    }
}
