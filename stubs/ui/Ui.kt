// Stand-in for the renamed Compose modifiers and alignments: a modifier is padding, size and
// weight applied to a view's LinearLayout parameters.
package ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import compose.Composer

data class Modifier(
    val paddingDp: Int = 0,
    val widthDp: Int = -1,
    val heightDp: Int = -1,
    val weight: Float = 0f,
    val fillMaxWidth: Boolean = false,
) {
    fun applyTo(view: View) {
        val density = view.resources.displayMetrics.density
        val padding = (paddingDp * density).toInt()
        if (padding > 0) view.setPadding(padding, padding, padding, padding)
        val width = when {
            weight > 0f -> 0
            widthDp >= 0 -> (widthDp * density).toInt()
            fillMaxWidth -> MATCH_PARENT
            else -> WRAP_CONTENT
        }
        val height = if (heightDp >= 0) (heightDp * density).toInt() else WRAP_CONTENT
        view.layoutParams = LinearLayout.LayoutParams(width, height, weight)
    }
}

class VerticalAlignment(val gravity: Int)

object Alignments {
    @JvmField val centerVertically = VerticalAlignment(Gravity.CENTER_VERTICAL)
    const val start = Gravity.START
}

object ModifierMaterializer {
    /**
     * Returns the modifier as is; Compose's materialize expands composed elements in it.
     */
    @JvmStatic
    fun materialize(composer: Composer, modifier: Modifier): Modifier = modifier
}
