// Stand-in for Jade's PreviewOptionsScreen: the tooltip position is not being adjusted.
package snownee.jade.gui;

public final class PreviewOptionsScreen {
    public static boolean isAdjustingPosition() { return false; }
}
