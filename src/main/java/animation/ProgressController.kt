package animation

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import request.SyncRequestHolder

/** The progress indicator's state and the animations that change it, one at a time. */
class ProgressController(val positionListener: PositionListener) {
    val indicatorState = IndicatorState()
    val progress = FloatState(1f)
    var active: Active? = null
    private val mutex = Mutex()

    suspend fun animate(priority: SyncRequestHolder, block: ProgressAnimationLambda) {
        mutex.withLock { block(priority) }
    }

    class IntState(var intValue: Int)

    class FloatState(@Volatile var value: Float)

    class IndicatorState {
        val indexState = IntState(0)
        val offsetState = IntState(0)
        var pendingValue: Any? = null

        fun setPosition(index: Int, offset: Int) {
            indexState.intValue = index
            offsetState.intValue = offset
        }
    }

    fun interface PositionListener {
        fun onPositionChanged()
    }

    fun interface Active {
        fun refresh()
    }
}
