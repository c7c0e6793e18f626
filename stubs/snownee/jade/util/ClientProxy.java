// Stand-in for Jade's ClientProxy: no boss bar is shown, so it reserves no rectangle.
package snownee.jade.util;

import snownee.jade.api.ui.Rect2f;

public final class ClientProxy {
    public static Rect2f getBossBarRect() { return null; }
}
