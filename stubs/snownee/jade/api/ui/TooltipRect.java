// Stand-in for Jade's tooltip rectangle: its scale and its current and expected rectangles.
package snownee.jade.api.ui;

public class TooltipRect {
    public float scale = 1;
    public final Rect2f rect = new Rect2f(0, 0, 0, 0), expectedRect = new Rect2f(0, 0, 0, 0);
}
