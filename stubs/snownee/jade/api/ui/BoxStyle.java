// Stand-in for Jade's BoxStyle: whether the box is drawn as a tooltip.
package snownee.jade.api.ui;

public class BoxStyle {
    public boolean tooltip = true;
}
