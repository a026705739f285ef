// Stand-in for the renamed Compose text style: a font size.
package text

/**
 * Carries only a size.
 */
class TextStyle(val fontSizeSp: Float)
