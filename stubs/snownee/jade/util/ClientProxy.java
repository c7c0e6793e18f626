// Stand-in for Jade's ClientProxy: the area the boss bars took in the frame being drawn (they come before the
// tooltip), or null without bars.
package snownee.jade.util;

import net.minecraft.client.Minecraft;
import snownee.jade.api.ui.Rect2f;

public final class ClientProxy {
    public static Rect2f getBossBarRect() {
        int[] area = Minecraft.getInstance().gui.getBossOverlay().drawnArea();
        return area == null ? null : new Rect2f(area[0], area[1], area[2], area[3]);
    }
}
