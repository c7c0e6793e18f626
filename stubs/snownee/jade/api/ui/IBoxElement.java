// Stand-in for Jade's IBoxElement: a tooltip box and its style.
package snownee.jade.api.ui;

public interface IBoxElement {
    BoxStyle getStyle();
}
