// Renamed kotlinx.coroutines pieces the UI code calls: thin types over the real coroutines.
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

interface CoroutineScope : kotlinx.coroutines.CoroutineScope

interface Job : kotlinx.coroutines.Job

/** A launched coroutine's real job, under the renamed type. */
class LaunchedTask(job: kotlinx.coroutines.Job) : Job, kotlinx.coroutines.Job by job

/** Resumes the real continuation it wraps. */
class CancellableContinuationImpl(delegate: Continuation<Any?>) : Continuation<Any?> by delegate

object CoroutineLauncher {
    /** kotlinx's launch with a default mask: bit 1 keeps the scope's context, bit 2 the default start. */
    @JvmStatic
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: Int,
        block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit,
        mask: Int,
    ): Job {
        val ctx = if (mask and 1 != 0) EmptyCoroutineContext else context ?: EmptyCoroutineContext
        val mode = if (mask and 2 != 0) CoroutineStart.DEFAULT else CoroutineStart.entries[start]
        return LaunchedTask(scope.launch(ctx, mode, block))
    }
}
