package motion

import animation.ProgressController
import kotlinx.coroutines.delay

/** An animation of [frames] equal steps over [durationSeconds]. */
class ProgressAnimationSpec(val frames: Int, val durationSeconds: Float)

fun progressAnimationSpec(frames: Int, durationSeconds: Float) = ProgressAnimationSpec(frames, durationSeconds)

/** Moves [state] to [target] in the spec's steps. */
suspend fun progressAnimator(state: ProgressController.FloatState, target: Float, spec: ProgressAnimationSpec) {
    val start = state.value
    for (frame in 1..spec.frames) {
        delay((spec.durationSeconds * 1000 / spec.frames).toLong())
        state.value = start + (target - start) * frame / spec.frames
    }
}
