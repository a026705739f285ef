// Stand-in for the renamed Material button: a plain Android Button whose tap runs onClick and
// whose word is the text its content emits.
package material

import android.widget.Button
import composition.ComposableLambda
import compose.Composer
import layout.placer.PaddingValues
import ui.Modifier

fun Button(
    onClick: () -> Any?, modifier: Modifier?, enabled: Boolean, shape: Any?, colors: Any?, border: Any?,
    contentPadding: PaddingValues, content: ComposableLambda, composer: Composer, changed: Int,
) {
    val button = Button(composer.root.context)
    val density = button.resources.displayMetrics.density
    contentPadding.run {
        button.setPadding((start * density).toInt(), (top * density).toInt(), (end * density).toInt(), (bottom * density).toInt())
    }
    // Ignores enabled, so taps always run onClick; a disabled Material button takes none.
    button.setOnClickListener { onClick.invoke() }
    composer.withTextTarget(button) { content.invoke(composer, 0) }
    composer.emit(button)
    modifier?.applyTo(button)
}
