package app.util;

/** Stand-in for the renamed kotlin.Unit the UI code returns: the single "no value" object. */
public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
