// Stand-in for the renamed Compose font weight.
package text.font

class FontWeight(val weight: Int) {
    companion object {
        @JvmField val SemiBold = FontWeight(600)
    }
}
