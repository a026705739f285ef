package layout.placer

import androidx.compose.ui.Alignment

/** The alignment PlaceableLayoutLambda places each child with. */
class AlignmentHolder(val alignment: Alignment)
