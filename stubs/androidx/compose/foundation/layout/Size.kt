// Stand-in for the renamed Compose foundation size modifiers.
package androidx.compose.foundation.layout

import ui.Modifier

/** Fill the maximum width. */
@JvmField val FillWholeMaxWidth = Modifier(fillMaxWidth = true)

/** Width and height. */
fun size(modifier: Modifier, size: Int) = modifier.copy(widthDp = size, heightDp = size)

/** Width only. */
fun width(width: Int) = Modifier(widthDp = width)
