package icons;

import vector.ImageVector;

/** Stand-in for the renamed icon cache that holds the list icon once built. */
public final class ListAltCache {
    public static ImageVector cachedIcon;

    private ListAltCache() {
    }
}
