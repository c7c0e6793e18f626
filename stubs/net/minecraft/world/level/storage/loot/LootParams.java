// Stand-in for Minecraft's LootParams: the parameters of a loot roll (plain: the stand-in rolls no loot).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;

public class LootParams {
    private LootParams() {}

    public static class Builder {
        public Builder(ServerLevel level) {}

        public <T> Builder withParameter(ContextKey<T> key, T value) { return this; }

        public LootParams create(ContextKeySet keys) { return new LootParams(); }
    }
}
