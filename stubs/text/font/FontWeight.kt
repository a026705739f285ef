// Stand-in for the renamed Compose font weight.
package text.font

class FontWeight(val weight: Int) {
    companion object {
        /** Semi-bold. */
        @JvmField val h = FontWeight(600)
    }
}
