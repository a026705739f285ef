package sync

import animation.ProgressAnimationLambda
import kotlinx.coroutines.CoroutineScope
import request.SyncRequestHolder

/**
 * Used as a suspend lambda; the scope is not read.
 */
class FetchLambda(
    private val owner: SyncOwner,
    private val retries: Int
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val progressAnim = owner.progress.animation
        // The retry count is the index kind 0 moves the indicator to.
        progressAnim.animate(SyncRequestHolder.Default, ProgressAnimationLambda(0, progressAnim, retries))
    }
}
