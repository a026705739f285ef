// Stand-in for the renamed Compose layouts (Row, Column, Spacer, Arrangement, PaddingValues):
// rows and columns are LinearLayouts, a spacer is an empty View.
package layout.placer

import android.view.Gravity
import android.view.View
import compose.Composer
import ui.Modifier
import ui.VerticalAlignment

class Arrangement(val gravity: Int) {
    companion object {
        @JvmField val start = Arrangement(Gravity.START)
        @JvmField val top = Arrangement(Gravity.TOP)
    }
}

class PaddingValues(val start: Float, val top: Float, val end: Float, val bottom: Float)

class RowMeasurePolicy(val gravity: Int)

class ColumnMeasurePolicy(val gravity: Int)

object RowKt {
    @JvmStatic
    fun rowMeasurePolicy(arrangement: Arrangement, alignment: VerticalAlignment, composer: Composer, changed: Int) =
        RowMeasurePolicy(arrangement.gravity or alignment.gravity)
}

object ColumnKt {
    @JvmStatic
    fun columnMeasurePolicy(arrangement: Arrangement, alignment: Int, composer: Composer, changed: Int) =
        ColumnMeasurePolicy(arrangement.gravity or alignment)
}

object SpacerKt {
    @JvmStatic
    fun Spacer(composer: Composer, modifier: Modifier) {
        val view = View(composer.root.context)
        composer.emit(view)
        modifier.applyTo(view)
    }
}

object RowScopeInstance {
    /**
     * Always gives weight 1, unlike Compose's weight modifier, which takes the weight as an
     * argument.
     */
    @JvmStatic
    fun weight(scope: RowScopeInstance, modifier: Modifier): Modifier = modifier.copy(weight = 1f)
}
