// Stand-in for Minecraft's BossHealthOverlay: the boss bars the server sent, each a 182-pixel bar under its name, from
// the top centre down while they fit in the top third of the GUI.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

public class BossHealthOverlay {
    private final Minecraft minecraft;
    private final Map<UUID, BossEvent> events = new LinkedHashMap<>();
    private int[] drawnArea;

    public BossHealthOverlay(Minecraft minecraft) { this.minecraft = minecraft; }

    public void update(ClientboundBossEventPacket packet) {
        if (packet.name() == null) events.remove(packet.id());
        else events.put(packet.id(), new BossEvent(packet.id(), packet.name()) {{ progress = packet.progress(); }});
    }

    public void reset() { events.clear(); }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        drawnArea = null;
        int y = 12;
        for (BossEvent event : events.values()) {
            int x = graphics.guiWidth() / 2 - 91;
            extractBar(graphics, x, y, event);
            graphics.centeredText(minecraft.font, event.getName(), graphics.guiWidth() / 2, y - 9, 0xFFFFFFFF);
            drawnArea = new int[] {x, 3, 182, y + 5 - 3};
            y += 10 + minecraft.font.lineHeight;
            if (y >= graphics.guiHeight() / 3) break;
        }
    }

    private void extractBar(GuiGraphicsExtractor graphics, int x, int y, BossEvent event) {
        graphics.fill(x, y, x + 182, y + 5, 0xFF3F1F3F);
        int progress = (int) (event.getProgress() * 182);
        if (progress > 0) graphics.fill(x, y, x + progress, y + 5, 0xFFEC00B8);
    }

    /** Launcher and Jade only: x, y, width and height of the names and bars drawn in the last frame, or null for none. */
    public int[] drawnArea() { return drawnArea; }
}
