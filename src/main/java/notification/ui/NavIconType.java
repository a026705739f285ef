package notification.ui;

/** The navigation bar's items; NavIconLambda draws ordinal 0 as home, 1 as the default icon and 2 as a list. */
public enum NavIconType {
    HOME("Beranda"),
    PERMISSIONS("Izin"),
    HISTORY("Riwayat");

    public final String label;

    NavIconType(String label) {
        this.label = label;
    }
}
