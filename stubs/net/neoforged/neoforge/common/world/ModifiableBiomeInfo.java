// Stand-in for NeoForge's ModifiableBiomeInfo: the biome data biome modifiers build on (spawn settings only), kept
// as the modifiers left it.
package net.neoforged.neoforge.common.world;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

public final class ModifiableBiomeInfo {
    private BiomeInfo modified = new BiomeInfo(MobSpawnSettings.EMPTY);

    public BiomeInfo get() { return modified; }

    /** Launcher only: every modifier edits the biome's info in each phase in turn, as NeoForge does at server start. */
    public void applyBiomeModifiers(Holder<Biome> biome, List<BiomeModifier> modifiers) {
        BiomeInfo.Builder builder = new BiomeInfo.Builder();
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) modifiers.forEach(modifier -> modifier.modify(biome, phase, builder));
        modified = new BiomeInfo(builder.getMobSpawnSettings().build());
    }

    public record BiomeInfo(MobSpawnSettings mobSettings) {
        public static final class Builder {
            private final MobSpawnSettingsBuilder mobSpawnSettings = new MobSpawnSettingsBuilder();

            public MobSpawnSettingsBuilder getMobSpawnSettings() { return mobSpawnSettings; }
        }
    }
}
