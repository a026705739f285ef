package sync

import animation.ProgressController

/** Owns the sync progress UI state that FetchLambda animates. */
class SyncOwner(val progress: Progress) {
    class Progress(val animation: ProgressController)
}
