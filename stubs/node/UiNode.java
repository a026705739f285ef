package node;

/** Stand-in for the renamed Compose UI node's companion, which the UI code only touches. */
public final class UiNode {
    public static final UiNode companion = new UiNode();

    private UiNode() {
    }
}
