// Stand-in for the renamed Compose runtime: a composer that records the nodes the UI code emits
// (rows, columns, texts, icons, spacers, buttons) as plain Android views under a root LinearLayout.
// It always composes afresh (inserting stays true); recompose() re-runs the outermost restart entries.
package compose

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import node.NodeFactory
import node.NodeSetter

class Composer(val root: LinearLayout) {
    @JvmField var inserting = true
    @JvmField var compoundKeyHash = 0
    private val nodes = ArrayDeque<ViewGroup>().apply { addLast(root) }
    /**
     * One slot for every remembered value, unlike Compose, which keeps one per call site in its
     * slot table.
     */
    private var remembered: Any? = null
    private var textTarget: TextView? = null
    private var restartDepth = 0
    private val restartEntries = ArrayList<(Any?, Any?) -> Any?>()

    /**
     * Always false here, unlike Compose, which skips groups whose inputs are unchanged.
     */
    val skipping: Boolean get() = false

    fun skipToGroupEnd() {}

    fun currentCompositionLocalMap(): CompositionLocalMap = CompositionLocalMap

    fun startReusableNode() {}

    fun createNode(factory: NodeFactory) {
        val node = factory.create(root.context)
        nodes.last().addView(node)
        nodes.addLast(node)
    }

    fun useNode(): Unit = throw UnsupportedOperationException("this composer always inserts")

    fun apply(setter: NodeSetter, value: Any?) = setter.set(nodes.last(), value)

    fun rememberedValue(): Any? = remembered

    fun updateRememberedValue(value: Any?) {
        remembered = value
    }

    fun startReplaceGroup(key: Int) {}

    fun end(isNode: Boolean) {
        if (isNode) nodes.removeLast()
    }

    /**
     * Returns the local's own value and ignores any provided value, unlike Compose.
     */
    fun consume(local: CompositionLocal): Any? = local.current

    /** Adds a leaf view; a text emitted inside a button becomes the button's word. */
    fun emit(view: View) {
        val target = textTarget
        if (target != null && view is TextView) target.text = view.text else nodes.last().addView(view)
    }

    fun withTextTarget(target: TextView, content: () -> Unit) {
        textTarget = target
        try { content() } finally { textTarget = null }
    }

    fun startRestartGroup(key: Int) {
        restartDepth++
    }

    /** Records the entry that composes this group again; only outermost ones are re-run. */
    fun endRestartGroup(entry: (Any?, Any?) -> Any?) {
        if (--restartDepth == 0) restartEntries.add(entry)
    }

    /** Composes [entry] as the root's content, recorded as its restart entry. */
    fun setContent(entry: (Any?, Any?) -> Any?) {
        restartEntries.clear()
        restartEntries.add(entry)
        recompose()
    }

    fun recompose() {
        val entries = restartEntries.toList()
        restartEntries.clear()
        root.removeAllViews()
        for (entry in entries) {
            startRestartGroup(0)
            entry.invoke(this, 1)
            endRestartGroup(entry)
        }
    }
}

class CompositionLocal(@JvmField val current: Any?)

object CompositionLocalMap

object ComposeHelpers {
    @JvmStatic
    fun updateChangedFlags(flags: Int): Int = flags

    @JvmStatic
    fun setNodeValue(composer: Composer, setter: NodeSetter, value: Any?) = composer.apply(setter, value)
}

/** Records vector path commands; the stand-in shows icons as solid shapes, so nothing draws them. */
class PathBuilder(fillType: Int) {
    @JvmField val nodes = ArrayList<String>()

    private fun add(command: Char, vararg values: Float) {
        nodes.add(command + values.joinToString(","))
    }

    fun moveTo(x: Float, y: Float) = add('M', x, y)
    fun lineTo(x: Float, y: Float) = add('L', x, y)
    fun lineToRelative(dx: Float, dy: Float) = add('l', dx, dy)
    fun horizontalLineTo(x: Float) = add('H', x)
    fun horizontalLineToRelative(dx: Float) = add('h', dx)
    fun verticalLineTo(y: Float) = add('V', y)
    fun verticalLineToRelative(dy: Float) = add('v', dy)
    fun curveToRelative(dx1: Float, dy1: Float, dx2: Float, dy2: Float, dx3: Float, dy3: Float) =
        add('c', dx1, dy1, dx2, dy2, dx3, dy3)
    fun close() = add('Z')
}
