package datastore.edit

// Runs a preferences transform. Kind 0 freezes the preferences returned by the transform;
// any other kind hands the transform a fresh mutable copy of the current preferences.
internal class PreferencesEditLambda(private val transform: suspend (MutablePreferences) -> Any?, private val kind: Int) {

    suspend fun invoke(updateScope: MutablePreferences): MutablePreferences {
        if (kind == 0) {
            // The transform must return a MutablePreferences, or this cast throws
            // ClassCastException; that returned object is marked committed, not necessarily
            // updateScope.
            val result = this.transform.invoke(updateScope) as MutablePreferences
            result.commitLock.committed.set(true)
            return result
        }

        // Edits land on a copy of the current map, so updateScope is untouched and the transform's
        // return value is ignored.
        val mutablePreferences = MutablePreferences(updateScope.current().toMutableMap(), false)
        this.transform.invoke(mutablePreferences)

        return mutablePreferences
    }
}
