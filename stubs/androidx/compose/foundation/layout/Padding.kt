// Stand-in for the renamed Compose foundation padding modifier.
package androidx.compose.foundation.layout

import ui.Modifier

/** Padding on all sides. */
fun padding(modifier: Modifier, all: Int) = modifier.copy(paddingDp = all)
