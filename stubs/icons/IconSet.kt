// Stand-in for the renamed icon set's default icon.
package icons

import vector.ImageVector
import vector.ImageVectorBuilder

object IconSet {
    private val default by lazy { ImageVectorBuilder("Filled.Default", false).build() }

    @JvmStatic
    fun defaultIcon(): ImageVector = default
}
