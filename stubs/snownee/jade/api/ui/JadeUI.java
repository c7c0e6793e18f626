// Stand-in for Jade's JadeUI: no tooltip is pinned.
package snownee.jade.api.ui;

public final class JadeUI {
    public static boolean isPinned() { return false; }
}
