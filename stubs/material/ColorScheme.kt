// Stand-in for the renamed Material colour scheme: the two colours the UI code reads.
package material

import compose.CompositionLocal

/**
 * Holds two fixed colours; Material's scheme holds many.
 */
class ColorScheme {
    /** The tint of a permission that is not granted yet. */
    @JvmField val primary: Long = 0xFF1565C0L
    /** Description text. */
    @JvmField val onSurfaceVariant: Long = 0xFF49454FL
}

@JvmField val localColorScheme = CompositionLocal(ColorScheme())
