package layout.placer

import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.unit.IntSize
import kotlin.jvm.internal.Ref

/**
 * placeables and measurables are read by the same index, so measurables must have at least as many
 * entries as placeables.
 */
internal class PlaceableLayoutLambda(private val placeables: Array<Placeable>, private val measurables: List<Measurable>, private val scope: MeasureScope, private val width: Ref.IntRef, private val height: Ref.IntRef, private val alignment: AlignmentHolder) : Function1<PlacementScope, Unit> {
    override fun invoke(placementScope: PlacementScope): Unit {
        placeables.forEachIndexed { index, placeable ->
            val measurable = measurables[index]
            // The parent data is read, but its value is not used here
            measurable.parentData

            // Gives the child's offset inside the width × height box. With a centred alignment, a
            // 20×10 child in a 100×50 box lands at (40, 20).
            val childPlace = alignment.alignment.align(
                size = IntSize(
                    width = placeable.width,
                    height = placeable.height
                ),
                space = IntSize(
                    width = width.element,
                    height = height.element
                ),
                layoutDirection = scope.layoutDirection
            )

            with(receiver = placementScope) {
                // The alignment has already resolved start and end for the layout direction, so the
                // offset is placed as it is.
                placeable.place(
                    position = childPlace
                )
            }
        }
        return Unit
    }
}
