// Stand-in for the renamed Material colour scheme: the two colours the UI code reads.
package material

import compose.CompositionLocal

class ColorScheme {
    /** Primary: the tint of a permission that is not granted yet. */
    @JvmField val w: Long = 0xFF1565C0L
    /** On-surface variant: description text. */
    @JvmField val s: Long = 0xFF49454FL
}

@JvmField val localColorScheme = CompositionLocal(ColorScheme())
