// Stand-in for the renamed Material text: a plain TextView.
package material

import android.graphics.Typeface
import android.widget.TextView
import compose.Composer
import text.TextStyle
import text.font.FontWeight
import ui.Modifier

fun Text(
    text: String, modifier: Modifier?, color: Long, fontSize: Long, fontWeight: FontWeight?, fontStyle: Any?,
    letterSpacing: Long, textDecoration: Any?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int,
    minLines: Int, style: TextStyle?, composer: Composer, changed: Int, changed1: Int, defaults: Int,
) {
    val view = TextView(composer.root.context)
    view.text = text
    // Only style sets size; fontSize, maxLines and overflow are ignored, unlike Material Text.
    view.textSize = style?.fontSizeSp ?: 14f
    if (color != 0L) view.setTextColor(color.toInt())
    if ((fontWeight?.weight ?: 400) >= 600) view.setTypeface(view.typeface, Typeface.BOLD)
    composer.emit(view)
    modifier?.applyTo(view)
}
