package app.permission2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import compose.Composer;
import compose.PathBuilder;
import kotlin.jvm.functions.Function2;
import graphics.Colors;
import graphics.SolidColor;
import icons.HomeCache;
import icons.IconSet;
import icons.ListAltCache;
import kotlin.jvm.internal.Lambda;
import material.IconKt;
import material.TextKt;
import notification.ui.NavIconType;
import vector.ImageVector;
import vector.ImageVectorBuilder;

/**
 * Composable body for a navigation item. Id 0 draws the icon for the NavIconType, and any other id
 * draws its label as text. Every path returns Unit.
 */
public final class NavIconLambda extends Lambda implements Function2 {
    public final NavIconType icon;
    public final int id;

    public NavIconLambda(NavIconType navIconType, int id) {
        super(2);
        this.id = id;
        this.icon = navIconType;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ImageVector imageVector;
        int index = this.id;
        Unit unit = Unit.INSTANCE;
        NavIconType navIconType = this.icon;
        switch (index) {
            case 0:
                Composer composer = (Composer) obj;
                // Draws unless the low two bits of the changed flags equal 2 and the composer
                // reports it may skip. In that case the group is skipped and the previous output
                // stays.
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.getSkipping()) {
                    // Ordinal 0 gets the home outline, 1 the IconSet default and 2 the list icon.
                    // Any other ordinal throws NoWhenBranchMatchedException, so a new enum constant needs
                    // its own branch here.
                    int iOrdinal = navIconType.ordinal();
                    if (iOrdinal == 0) {
                        imageVector = HomeCache.cachedIcon;
                        // Built on first use and stored in a static field, so later calls reuse
                        // the same ImageVector instead of rebuilding the path.
                        if (imageVector == null) {
                            ImageVectorBuilder builder = new ImageVectorBuilder("Outlined.Home", false);
                            SolidColor solidColor = new SolidColor(Colors.black);
                            PathBuilder pathBuilder = new PathBuilder(2);
                            // Inner outline, for example: from (12, 5.69) the relative step (5,
                            // 4.5) reaches (17, 10.19). It then goes down to y 18 and across to x
                            // 7, and the relative step (5, -4.5) returns to the start point.
                            pathBuilder.moveTo(12.0f, 5.69f);
                            pathBuilder.lineToRelative(5.0f, 4.5f);
                            pathBuilder.verticalLineTo(18.0f);
                            pathBuilder.horizontalLineToRelative(-2.0f);
                            pathBuilder.verticalLineToRelative(-6.0f);
                            pathBuilder.horizontalLineTo(9.0f);
                            pathBuilder.verticalLineToRelative(6.0f);
                            pathBuilder.horizontalLineTo(7.0f);
                            pathBuilder.verticalLineToRelative(-7.81f);
                            pathBuilder.lineToRelative(5.0f, -4.5f);
                            // Outer outline: from (12, 3) to (2, 12), then steps of 3, 8, 6, -6,
                            // 2, 6, 6, -8 and 3 end at (22, 12) before returning to (12, 3).
                            pathBuilder.moveTo(12.0f, 3.0f);
                            pathBuilder.lineTo(2.0f, 12.0f);
                            pathBuilder.horizontalLineToRelative(3.0f);
                            pathBuilder.verticalLineToRelative(8.0f);
                            pathBuilder.horizontalLineToRelative(6.0f);
                            pathBuilder.verticalLineToRelative(-6.0f);
                            pathBuilder.horizontalLineToRelative(2.0f);
                            pathBuilder.verticalLineToRelative(6.0f);
                            pathBuilder.horizontalLineToRelative(6.0f);
                            pathBuilder.verticalLineToRelative(-8.0f);
                            pathBuilder.horizontalLineToRelative(3.0f);
                            pathBuilder.lineTo(12.0f, 3.0f);
                            pathBuilder.close();
                            ImageVectorBuilder.addPath(builder, pathBuilder.nodes, solidColor);
                            imageVector = builder.build();
                            HomeCache.cachedIcon = imageVector;
                        }
                    } else if (iOrdinal != 1) {
                        if (iOrdinal != 2) {
                            throw new NoWhenBranchMatchedException();
                        }
                        imageVector = ListAltCache.cachedIcon;
                        if (imageVector == null) {
                            ImageVectorBuilder builder2 = new ImageVectorBuilder("AutoMirrored.Outlined.ListAlt", true);
                            SolidColor solidColor2 = new SolidColor(Colors.black);
                            PathBuilder pathBuilder2 = new PathBuilder(2);
                            // Three bars, each 6 by 2, spanning x 11 to 17 and starting at y 7, 11
                            // and 15.
                            pathBuilder2.moveTo(11.0f, 7.0f);
                            pathBuilder2.horizontalLineToRelative(6.0f);
                            pathBuilder2.verticalLineToRelative(2.0f);
                            pathBuilder2.horizontalLineToRelative(-6.0f);
                            pathBuilder2.close();
                            pathBuilder2.moveTo(11.0f,  11.0f);
                            pathBuilder2.horizontalLineToRelative(6.0f);
                            pathBuilder2.verticalLineToRelative(2.0f);
                            pathBuilder2.horizontalLineToRelative(-6.0f);
                            pathBuilder2.close();
                            pathBuilder2.moveTo(11.0f, 15.0f);
                            pathBuilder2.horizontalLineToRelative(6.0f);
                            pathBuilder2.verticalLineToRelative(2.0f);
                            pathBuilder2.horizontalLineToRelative(-6.0f);
                            pathBuilder2.close();
                            // Three 2 by 2 squares at x 7 to 9, on the same rows as the bars.
                            pathBuilder2.moveTo(7.0f, 7.0f);
                            pathBuilder2.horizontalLineToRelative(2.0f);
                            pathBuilder2.verticalLineToRelative(2.0f);
                            pathBuilder2.lineTo(7.0f, 9.0f);
                            pathBuilder2.close();
                            pathBuilder2.moveTo(7.0f, 11.0f);
                            pathBuilder2.horizontalLineToRelative(2.0f);
                            pathBuilder2.verticalLineToRelative(2.0f);
                            pathBuilder2.lineTo(7.0f, 13.0f);
                            pathBuilder2.close();
                            pathBuilder2.moveTo(7.0f,  15.0f);
                            pathBuilder2.horizontalLineToRelative(2.0f);
                            pathBuilder2.verticalLineToRelative(2.0f);
                            pathBuilder2.lineTo(7.0f, 17.0f);
                            pathBuilder2.close();
                            // Outer frame spans x 3 to 21 and y 3 to 21 with 0.9 corner curves.
                            // The subpath from (19, 19) traces the inner square from 5 to 19.
                            pathBuilder2.moveTo(20.1f,  3.0f);
                            pathBuilder2.lineTo(3.9f, 3.0f);
                            pathBuilder2.curveToRelative(-0.5f, 0.0f, -0.9f, 0.4f, -0.9f, 0.9f);
                            pathBuilder2.verticalLineToRelative(16.2f);
                            pathBuilder2.curveToRelative(0.0f, 0.4f, 0.4f, 0.9f, 0.9f, 0.9f);
                            pathBuilder2.horizontalLineToRelative(16.2f);
                            pathBuilder2.curveToRelative(0.4f, 0.0f, 0.9f, -0.5f, 0.9f, -0.9f);
                            pathBuilder2.lineTo(21.0f, 3.9f);
                            pathBuilder2.curveToRelative(0.0f, -0.5f, -0.5f, -0.9f, -0.9f, -0.9f);
                            pathBuilder2.close();
                            pathBuilder2.moveTo(19.0f,  19.0f);
                            pathBuilder2.lineTo(5.0f, 19.0f);
                            pathBuilder2.lineTo(5.0f, 5.0f);
                            pathBuilder2.horizontalLineToRelative(14.0f);
                            pathBuilder2.verticalLineToRelative(14.0f);
                            pathBuilder2.close();
                            ImageVectorBuilder.addPath(builder2, pathBuilder2.nodes, solidColor2);
                            imageVector = builder2.build();
                            ListAltCache.cachedIcon = imageVector;
                        }
                    } else {
                        imageVector = IconSet.defaultIcon();
                    }
                    // Drawn with no content description.
                    IconKt.Icon(imageVector, null, null, 0L, composer, 48, 12);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            default:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer2.getSkipping()) {
                    // The label branch uses the same skip check as the icon branch.
                    TextKt.Text(navIconType.label, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                } else {
                    composer2.skipToGroupEnd();
                }
                break;
        }
        return unit;
    }
}
