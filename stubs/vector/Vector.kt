// Stand-in for the renamed Compose vector images: a named image with its fill colour and paths.
package vector

import graphics.Colors
import graphics.SolidColor

class ImageVector(val name: String, val autoMirror: Boolean, val fillColor: Long, val paths: List<List<*>>)

class ImageVectorBuilder(private val name: String, private val autoMirror: Boolean) {
    private val paths = ArrayList<List<*>>()
    private var fill = Colors.black

    fun build() = ImageVector(name, autoMirror, fill, paths.toList())

    companion object {
        @JvmStatic
        fun addPath(builder: ImageVectorBuilder, nodes: List<*>, fill: SolidColor) {
            builder.paths.add(nodes.toList())
            // Last path's fill wins; Compose keeps each path's own fill.
            builder.fill = fill.color
        }
    }
}
