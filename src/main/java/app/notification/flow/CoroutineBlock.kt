package app.notification.flow

import concurrency.ReferenceHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlin.coroutines.Continuation

/** Launched into a ReferenceHolder slot (id 5): cancels the task it replaces and waits for it to end. */
class CoroutineBlock(
    private val previous: Job?,
    holder: ReferenceHolder,
    continuation: Continuation<*>?,
    id: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        previous?.cancelAndJoin()
    }
}
