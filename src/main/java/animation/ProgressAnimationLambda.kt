package animation

import motion.progressAnimationSpec
import motion.progressAnimator

// Kind 0 moves the indicator to [index]; any other kind animates the owner's progress back to 0.
class ProgressAnimationLambda(private val kind: Int, private val owner: ProgressController, private val index: Int) {

    suspend operator fun invoke(animScope: Any): Any {

        if (kind == 0) {
            val uiState = this.owner

            val mutable = uiState.indicatorState
            // Notify only when the new position differs from the current one
            if (mutable.indexState.intValue != index || mutable.offsetState.intValue != 0) {
                uiState.positionListener.onPositionChanged()
            }
            // The offset is always reset to 0, and any pending value is dropped.
            mutable.setPosition(index, 0)
            mutable.pendingValue = null
            uiState.active?.refresh()

            return Unit

        } else {
            val uiState = this.owner

            val sharedFloat = uiState.progress
            val spec = progressAnimationSpec(1, 0.5f)

            // Animates progress toward 0f.
            progressAnimator(sharedFloat, 0.0f, spec)

            return Unit
        }
    }
}
