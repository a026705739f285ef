package app.permission2;

import kotlin.Unit;

import cards.PermissionCardKt;

import compose.ComposeHelpers;
import compose.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import vector.ImageVector;

/**
 * Restart entry for PermissionCard: on recomposition it calls the card again with the captured
 * arguments.
 */
public final class PermissionItemWrapper extends Lambda implements Function2 {
    public final ImageVector icon;
    public final String name;
    public final String description;
    public final boolean granted;
    public final Function0 onClick;
    public final int flags;

    public PermissionItemWrapper(ImageVector icon, String name, String description, boolean granted, Function0 onClick, int flags) {
        super(2);
        this.icon = icon;
        this.name = name;
        this.description = description;
        this.granted = granted;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object composerObj, Object flags) {
        Composer composer = (Composer) composerObj;
        // The low bit is set on the stored flags before updateChangedFlags. The flags passed to
        // invoke are not read.
        int changed = ComposeHelpers.updateChangedFlags(this.flags | 1);

        PermissionCardKt.PermissionCard(this.icon, this.name, this.description, this.granted, this.onClick, composer, changed);
        return Unit.INSTANCE;
    }
}
