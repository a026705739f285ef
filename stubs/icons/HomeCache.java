package icons;

import vector.ImageVector;

/** Stand-in for the renamed icon cache that holds the home icon once built. */
public final class HomeCache {
    public static ImageVector cachedIcon;

    private HomeCache() {
    }
}
