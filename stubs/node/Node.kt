// Stand-in for the renamed Compose UI node: a LinearLayout, and the setters the UI code applies to it.
package node

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import layout.placer.ColumnMeasurePolicy
import layout.placer.RowMeasurePolicy
import ui.Modifier

fun interface NodeFactory {
    fun create(context: Context): LinearLayout
}

fun interface NodeSetter {
    fun set(node: View, value: Any?)
}

object UiNodeSetters {
    @JvmField val factory = NodeFactory { LinearLayout(it) }

    @JvmField val setMeasurePolicy = NodeSetter { node, policy ->
        node as LinearLayout
        when (policy) {
            is RowMeasurePolicy -> { node.orientation = LinearLayout.HORIZONTAL; node.gravity = policy.gravity }
            is ColumnMeasurePolicy -> { node.orientation = LinearLayout.VERTICAL; node.gravity = policy.gravity }
        }
    }

    /**
     * No-op here; Compose's setter stores the composition locals on the node.
     */
    @JvmField val setLocals = NodeSetter { _, _ -> }

    /**
     * Also ignored here.
     */
    @JvmField val setCompositeKeyHash = NodeSetter { _, _ -> }

    @JvmField val setModifier = NodeSetter { node, modifier -> (modifier as Modifier).applyTo(node) }
}
