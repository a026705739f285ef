package shared;

import vector.ImageVector;

/** Renamed Kotlin result helpers (hand on to kotlin.ResultKt) and the home icon cache. */
public final class CoroutineUtils {
    public static ImageVector homeIcon;

    private CoroutineUtils() {
    }

    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    public static Object createFailure(Throwable failure) {
        return kotlin.ResultKt.createFailure(failure);
    }
}
