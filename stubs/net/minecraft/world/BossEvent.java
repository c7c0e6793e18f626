// Stand-in for Minecraft's BossEvent: a boss bar: its id, name and progress (the client's copy or the server's).
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1;

    public BossEvent(UUID id, Component name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public Component getName() { return name; }
    public float getProgress() { return progress; }
}
