package app.permission2;

import composition.ComposableLambda;

import material.TextKt;

/**
 * Composable bodies shared by every permission row.
 */
public final class PermissionSingletons {
    /** The permission button's word. */
    public static final ComposableLambda buttonContent = new ComposableLambda((composer, changed) -> {
        TextKt.Text("Izinkan", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
        return kotlin.Unit.INSTANCE;
    });

    private PermissionSingletons() {
    }
}
