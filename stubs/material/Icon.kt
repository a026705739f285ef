// Stand-in for the renamed Material icon: an ImageView showing one solid placeholder shape in the
// tint (or the vector's own colour), tagged with the vector it stands for.
package material

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.widget.ImageView
import compose.Composer
import ui.Modifier
import vector.ImageVector

fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier?, tint: Long, composer: Composer, changed: Int, defaults: Int) {
    val view = ImageView(composer.root.context)
    // Draws an oval rather than the vector's paths, which Material's Icon renders.
    val shape = ShapeDrawable(OvalShape())
    shape.paint.color = (if (tint != 0L) tint else imageVector.fillColor).toInt()
    view.setImageDrawable(shape)
    view.contentDescription = contentDescription ?: imageVector.name
    view.tag = imageVector
    composer.emit(view)
    (modifier ?: Modifier(widthDp = 24, heightDp = 24)).applyTo(view)
}
