// Stand-in for Minecraft's ServerLevelAccessor: a server-side view of a level (the level itself, or a world-generation region).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor {
    ServerLevel getLevel();
}
