// Stand-in for Jade's tooltip rectangle: its scale and its current and expected rectangles (laid out alike).
package snownee.jade.api.ui;

public class TooltipRect {
    public float scale = 1;
    public final Rect2f rect, expectedRect;

    public TooltipRect(Rect2f laidOut) {
        rect = new Rect2f(laidOut.getX(), laidOut.getY(), laidOut.getWidth(), laidOut.getHeight());
        expectedRect = new Rect2f(laidOut.getX(), laidOut.getY(), laidOut.getWidth(), laidOut.getHeight());
    }
}
