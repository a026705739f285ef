// Stand-in for the renamed Compose colours: colours are plain ARGB longs, 0 meaning unspecified.
package graphics

object ColorFactory {
    @JvmStatic
    fun fromArgb(argb: Long): Long = argb
}

object Colors {
    const val black = 0xFF000000L
}

class SolidColor(val color: Long)
