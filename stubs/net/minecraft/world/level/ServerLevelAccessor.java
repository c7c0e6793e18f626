// Stand-in for Minecraft's ServerLevelAccessor: a server-side level view (the level itself, or a worldgen region).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
