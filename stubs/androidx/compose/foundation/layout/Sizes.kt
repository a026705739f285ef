// Stand-in for the renamed Compose foundation padding and size modifiers.
package androidx.compose.foundation.layout

import ui.Modifier

object a_2 {
    /** Padding on all sides. */
    @JvmStatic
    fun e(modifier: Modifier, all: Int) = modifier.copy(paddingDp = all)
}

object b_2 {
    /** Fill the maximum width. */
    @JvmField val a = Modifier(fillMaxWidth = true)

    /** Width and height. */
    @JvmStatic
    fun f(modifier: Modifier, size: Int) = modifier.copy(widthDp = size, heightDp = size)

    /** Width only. */
    @JvmStatic
    fun i(width: Int) = Modifier(widthDp = width)
}
