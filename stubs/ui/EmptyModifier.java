package ui;

/** Stand-in for the renamed Compose empty modifier. */
public final class EmptyModifier {
    public static final Modifier INSTANCE = new Modifier();

    private EmptyModifier() {
    }
}
