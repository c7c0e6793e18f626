// Stand-in for Minecraft's CustomBossEvents: the server's boss bars made by /bossbar, by id.
package net.minecraft.server.bossevents;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;

/**
 * Bars stay in creation order; each UUID is derived from its id's text, so one id always gets one
 * UUID.
 */
public class CustomBossEvents {
    private final Map<Identifier, ServerBossEvent> events = new LinkedHashMap<>();

    public ServerBossEvent get(Identifier id) { return events.get(id); }

    public ServerBossEvent create(Identifier id, Component name) {
        ServerBossEvent event = new ServerBossEvent(UUID.nameUUIDFromBytes(id.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)), name);
        events.put(id, event);
        return event;
    }

    public void remove(Identifier id) {
        ServerBossEvent event = events.remove(id);
        if (event != null) event.removeAllPlayers();
    }
}
