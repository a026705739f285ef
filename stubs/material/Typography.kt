// Stand-in for the renamed Material typography: the two styles the UI code reads.
package material

import compose.CompositionLocal
import text.TextStyle

/**
 * Holds just two of Material's styles.
 */
class Typography {
    @JvmField val bodyLarge = TextStyle(16f)
    @JvmField val bodyMedium = TextStyle(14f)
}

@JvmField val localTypography = CompositionLocal(Typography())
