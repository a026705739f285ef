package worker.bayar.digital

import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import animation.ProgressAnimationLambda
import animation.ProgressController
import app.permission2.BackgroundWork
import concurrency.ReferenceHolder
import datastore.DataStoreEntry
import datastore.DataStoreRead
import datastore.edit.MutablePreferences
import datastore.edit.PreferencesEditLambda
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import layout.placer.AlignmentHolder
import layout.placer.PlaceableLayoutLambda
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import sync.FetchLambda
import sync.ResumeLatch
import sync.SyncOwner
import java.io.IOException
import java.util.concurrent.Callable
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class BuildingBlocksTest {
    private val done = Continuation<Any?>(EmptyCoroutineContext) {}

    private fun scope(context: CoroutineContext) = object : CoroutineScope {
        override val coroutineContext = context
    }

    @Test
    fun slotSwapCancelsThePreviousTaskAndStoresTheNewOne() = runBlocking {
        val holder = ReferenceHolder()
        holder.reference.set(launch { awaitCancellation() })
        val swap = { BackgroundWork(holder, null, 1).invoke(scope(coroutineContext), done) }
        assertEquals(true, swap())
        val first = holder.reference.get() as Job
        assertEquals(true, swap())
        val second = holder.reference.get() as Job
        second.join()
        assertTrue(first.isCancelled)
        // A slot taken while the new task starts keeps its occupant.
        val taker = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) {
                holder.reference.set("taken")
                block.run()
            }
        }
        assertEquals(false, BackgroundWork(holder, null, 1).invoke(scope(taker), done))
        assertEquals("taken", holder.reference.get())
    }

    @Test
    fun callableOutcomeResumesTheContinuation() = runBlocking {
        suspend fun resume(callable: Callable<Any?>) = runCatching {
            suspendCancellableCoroutine<Any?> { BackgroundWork(callable, it, done, 2).invoke(scope(EmptyCoroutineContext), done) }
        }
        assertEquals(42, resume { 42 }.getOrThrow())
        assertTrue(resume { throw IOException("offline") }.exceptionOrNull() is IOException)
    }

    @Test
    fun versionCheckAcceptsOnlyEntriesNotNewerThanTheRead() {
        fun check(read: DataStoreRead) = BackgroundWork(DataStoreRead(5), null, 3).invoke(read, done)
        assertEquals(listOf(true, false, false), listOf(check(DataStoreEntry(null, 3)), check(DataStoreEntry(null, 6)), check(DataStoreRead(3))))
    }

    @Test
    fun preferencesEditCommitsTheResultOrEditsACopy() = runBlocking {
        val input = MutablePreferences(mutableMapOf("a" to 1), false)
        val result = MutablePreferences(mutableMapOf(), false)
        assertSame(result, PreferencesEditLambda({ result }, 0).invoke(input))
        assertTrue(result.commitLock.committed.get())
        assertFalse(input.commitLock.committed.get())
        val copy = PreferencesEditLambda({ it["b"] = 2 }, 1).invoke(input)
        assertEquals(mapOf("a" to 1, "b" to 2), copy.current())
        assertEquals(mapOf("a" to 1), input.current())
    }

    @Test
    fun latchReleasesTheEarlierWaiterAfterTheLaterOne() = runBlocking {
        val latch = ResumeLatch()
        val order = mutableListOf<Int>()
        val waiters = (1..2).map { launch(start = CoroutineStart.UNDISPATCHED) { latch.await(); order += it } }
        assertTrue(order.isEmpty())
        latch.pending!!.resume(Unit)
        waiters.joinAll()
        assertEquals(listOf(2, 1), order)
    }

    @Test
    fun fetchMovesTheIndicatorToTheRetryIndexAndKindOneResetsProgress() = runBlocking {
        var notified = 0
        val controller = ProgressController { notified++ }
        controller.indicatorState.setPosition(3, 5)
        val fetch = FetchLambda(SyncOwner(SyncOwner.Progress(controller)), 3)
        fetch.invoke(this)
        fetch.invoke(this)
        assertEquals(listOf(3, 0, 1), listOf(controller.indicatorState.indexState.intValue, controller.indicatorState.offsetState.intValue, notified))
        ProgressAnimationLambda(1, controller, 0).invoke(Unit)
        assertEquals(0f, controller.progress.value)
    }

    private fun place(alignment: Alignment, direction: LayoutDirection): IntOffset {
        var placed = IntOffset(-1, -1)
        val child = object : Placeable() {
            init { measuredSize = IntSize(20, 10) }
            override fun get(alignmentLine: AlignmentLine) = 0
            override fun placeAt(position: IntOffset, zIndex: Float, layerBlock: (GraphicsLayerScope.() -> Unit)?) { placed = position }
        }
        val measurable = object : Measurable {
            override val parentData: Any? = null
            override fun measure(constraints: Constraints) = child
            override fun minIntrinsicWidth(height: Int) = 20
            override fun maxIntrinsicWidth(height: Int) = 20
            override fun minIntrinsicHeight(width: Int) = 10
            override fun maxIntrinsicHeight(width: Int) = 10
        }
        val scope = object : MeasureScope {
            override val density = 1f
            override val fontScale = 1f
            override val layoutDirection = direction
        }
        val placement = object : Placeable.PlacementScope() {
            override val parentWidth = 100
            override val parentLayoutDirection = direction
        }
        val size = { value: Int -> Ref.IntRef().apply { element = value } }
        PlaceableLayoutLambda(arrayOf(child), listOf(measurable), scope, size(100), size(50), AlignmentHolder(alignment)).invoke(placement)
        return placed
    }

    @Test
    fun childIsPlacedByTheAlignmentInTheBox() {
        assertEquals(IntOffset(40, 20), place(Alignment.Center, LayoutDirection.Ltr))
        assertEquals(IntOffset(0, 0), place(Alignment.TopStart, LayoutDirection.Ltr))
        assertEquals(IntOffset(80, 0), place(Alignment.TopStart, LayoutDirection.Rtl))
    }
}
