// Stand-in for the renamed icon set's "granted" status icon.
package glyphs

import graphics.SolidColor
import vector.ImageVector
import vector.ImageVectorBuilder

object StatusIcons {
    private val granted by lazy {
        ImageVectorBuilder("Filled.CheckCircle", false).also { ImageVectorBuilder.addPath(it, emptyList<String>(), SolidColor(0xFF2E7D32L)) }.build()
    }

    @JvmStatic
    fun grantedIcon(): ImageVector = granted
}
