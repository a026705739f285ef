package app.permission2;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;

import kotlin.Unit;

import compose.ComposeHelpers;
import compose.Composer;
import compose.CompositionLocalMap;

import composition.ComposableLambda;

import material.ButtonKt;
import material.ColorScheme;
import material.ColorSchemeKt;
import material.IconKt;
import material.TextKt;
import material.Typography;
import material.TypographyKt;

import text.TextStyle;

import text.font.FontWeight;

import graphics.ColorFactory;

import glyphs.StatusIcons;

import helpers.Helpers;

import vector.ImageVector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import layout.placer.Arrangement;
import layout.placer.ColumnKt;
import layout.placer.ColumnMeasurePolicy;
import layout.placer.PaddingValues;
import layout.placer.RowKt;
import layout.placer.RowMeasurePolicy;
import layout.placer.RowScopeInstance;
import layout.placer.SpacerKt;

import node.NodeFactory;
import node.NodeSetter;
import node.UiNode;
import node.UiNodeSetters;

import ui.Alignments;
import ui.EmptyModifier;
import ui.Modifier;
import ui.ModifierMaterializer;
import ui.VerticalAlignment;

/**
 * One permission row with an icon, then the title and description in a column. An action button is
 * shown only while the permission is not granted.
 */
public final class PermissionItem extends Lambda implements Function2 {
    public final boolean granted;
    public final ImageVector icon;
    public final Function0 onClick;
    public final String title;
    public final String description;

    public PermissionItem(boolean granted, ImageVector icon, Function0 onClick, String title, String description) {
        super(2);
        this.granted = granted;
        this.icon = icon;
        this.onClick = onClick;
        this.title = title;
        this.description = description;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // Same skip rule: with low changed bits equal to 2 and a skipping composer, the whole row
        // is left as it is.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            Modifier rowModifier = PaddingKt.padding(SizeKt.FillWholeMaxWidth, 16);

            VerticalAlignment verticalAlignment = Alignments.centerVertically;
            RowMeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.start, verticalAlignment, composer, 48);
            int hash = composer.compoundKeyHash;
            CompositionLocalMap localMap = composer.currentCompositionLocalMap();
            Modifier materialized = ModifierMaterializer.materialize(composer, rowModifier);
            UiNode.companion.getClass();
            NodeFactory factory = UiNodeSetters.factory;
            // Each startReusableNode is followed by createNode on first insertion or useNode on
            // recomposition, and is closed later by end(true).
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposeHelpers.setNodeValue(composer, UiNodeSetters.setMeasurePolicy, rowMeasurePolicy);
            ComposeHelpers.setNodeValue(composer, UiNodeSetters.setLocals, localMap);
            NodeSetter setHash = UiNodeSetters.setCompositeKeyHash;
            // The composite key hash is written only on insertion or when the remembered value
            // differs from it.
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), hash)) {
                Helpers.updateCompositeKeyHash(hash, composer, hash, setHash);
            }
            ComposeHelpers.setNodeValue(composer, UiNodeSetters.setModifier, materialized);
            // A granted permission replaces the caller's icon with the granted status icon and a
            // fixed tint; otherwise the theme color is used.
            ImageVector iconVector = this.granted ? StatusIcons.grantedIcon() : this.icon;
            // Group keys are fixed. Each startReplaceGroup must be paired with end(false) in the
            // same order, or the slot table goes out of step.
            composer.startReplaceGroup(-618094275);
            long tint = this.granted ? ColorFactory.fromArgb(4281236786L) : ((ColorScheme) composer.consume(ColorSchemeKt.localColorScheme)).primary;
            composer.end(false);
            IconKt.Icon(iconVector, null, SizeKt.size(EmptyModifier.INSTANCE, 28), tint, composer, 432, 0);
            SpacerKt.Spacer(composer, SizeKt.width(16));
            Modifier weighted = RowScopeInstance.weight(RowScopeInstance.INSTANCE, EmptyModifier.INSTANCE);
            ColumnMeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.top, Alignments.start, composer, 0);
            int columnHash = composer.compoundKeyHash;
            CompositionLocalMap columnLocalMap = composer.currentCompositionLocalMap();
            Modifier columnMaterialized = ModifierMaterializer.materialize(composer, weighted);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposeHelpers.setNodeValue(composer, UiNodeSetters.setMeasurePolicy, columnMeasurePolicy);
            ComposeHelpers.setNodeValue(composer, UiNodeSetters.setLocals, columnLocalMap);
            // The column reuses the row's key hash setter.
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), columnHash)) {
                Helpers.updateCompositeKeyHash(columnHash, composer, columnHash, setHash);
            }
            ComposeHelpers.setNodeValue(composer, UiNodeSetters.setModifier, columnMaterialized);
            TextKt.Text(this.title, null, 0L, 0L, FontWeight.SemiBold, null, 0L, null, 0L, 0, false, 0, 0, ((Typography) composer.consume(TypographyKt.localTypography)).bodyLarge, composer, 196608, 0, 65502);
            TextStyle descriptionStyle = ((Typography) composer.consume(TypographyKt.localTypography)).bodyMedium;
            long descriptionColor = ((ColorScheme) composer.consume(ColorSchemeKt.localColorScheme)).onSurfaceVariant;
            TextKt.Text(this.description, null, descriptionColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, descriptionStyle, composer, 0, 0, 65530);
            // Closes the column node; the final end(true) closes the row.
            composer.end(true);
            // The replace group around the button keeps the slot layout stable when granted flips
            // between compositions.
            composer.startReplaceGroup(-618072504);
            if (!this.granted) {
                SpacerKt.Spacer(composer, SizeKt.width(8));
                PaddingValues contentPadding = new PaddingValues(12, 4, 12, 4);
                ComposableLambda buttonContent = PermissionSingletons.buttonContent;
                // The button gets onClick, padding of 12 horizontal and 4 vertical, and its word.
                ButtonKt.Button(this.onClick, null, false, null, null, null, contentPadding, buttonContent, composer, 817889280);
            }
            composer.end(false);
            composer.end(true);
        }
        return Unit.INSTANCE;
    }
}
