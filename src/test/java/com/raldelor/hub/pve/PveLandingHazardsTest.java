/*
 * Checks PveLandingHazards.verify against a fixed activation, stepping through its refusals in the
 * order it reports them. That order is the review tag, the loaded mod cohort, duplicate mod
 * identities, a changed external version and unregistered hazard blocks. With all of those in
 * place, it goes on to an incomplete hazard set, the wrong level, a different gate box and a
 * changed random-landing floor. Each refusal arrives as an IOException whose message the test
 * matches. The test changes the shared registry and mod list as it goes, so the steps depend on
 * their order.
 */
package com.raldelor.hub.pve;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;
import org.junit.jupiter.api.Test;

class PveLandingHazardsTest {
    /**
     * Component accessors named like the interface methods let a record satisfy IModInfo with only
     * an id and a version.
     */
    record Mod(String getModId, Object getVersion) implements IModInfo {}

    static final PveTravel.Bounds GATE = new PveTravel.Bounds(-706, -694, 235, 252, 689, 689);
    static final MinecraftServer SERVER = new MinecraftServer(null, null, null);
    static final ServerLevel OVERWORLD = new ServerLevel(SERVER, Level.OVERWORLD);

    static PveTravelConfig.Activation activation(int minY, PveTravel.Bounds gate, Set<String> denied, String review) {
        // Only minY, the gate, the denied set and the review tag vary between activations; the
        // other policy numbers stay fixed.
        var policy = new PveTravel.Policy("r1", "minecraft:overworld", 500, minY, 300, 8, 600, 20, 200, 5_000L, 64, 4);
        return new PveTravelConfig.Activation(new PveTravelRuntime.Settings(policy, "primalrealms:hub", gate, 4.5, 2, denied),
                "player-pve-home-v1", "VANILLA_ONLY_NO_CLAIMS", review);
    }

    static String refused(PveTravelConfig.Activation activation, ServerLevel level) {
        return assertThrows(IOException.class, () -> PveLandingHazards.verify(activation, level)).getMessage();
    }

    static void loaded(Stream<Mod> mods) { ModList.publish(mods.map(mod -> new ModContainer(mod, null)).toList()); }

    @Test
    @SuppressWarnings("unchecked")
    void needsTheReviewedModsBlocksGateAndHeights() throws Exception {
        var known = PveLandingHazards.class.getDeclaredField("KNOWN_IDS");
        var pinned = PveLandingHazards.class.getDeclaredField("EXTERNAL_VERSIONS");
        known.setAccessible(true);
        pinned.setAccessible(true);
        var versions = (Map<String, String>) pinned.get(null);
        // Builds the expected cohort from the class's own private id set and pinned versions, read
        // by reflection; any id with no pinned version gets 0.1.0.
        List<Mod> mods = ((Set<String>) known.get(null)).stream().map(id -> new Mod(id, versions.getOrDefault(id, "0.1.0"))).toList();
        var good = activation(-60, GATE, PveLandingHazards.REQUIRED, PveLandingHazards.REVIEW);

        // The review tag is checked before the mods, so r0 is refused before this test has
        // published any mod list.
        assertTrue(refused(activation(-60, GATE, PveLandingHazards.REQUIRED, "r0"), OVERWORLD).startsWith("Reviewed"));
        assertTrue(refused(good, OVERWORLD).contains("changed mod cohort"));
        // Each ModList.publish call replaces the loaded list, so every call here sets up the next
        // refusal from scratch.
        loaded(Stream.concat(mods.stream(), Stream.of(mods.getFirst())));
        assertEquals("Duplicate current mod identity", refused(good, OVERWORLD));
        loaded(mods.stream().map(mod -> mod.getModId().equals("jei") ? new Mod("jei", "31.14.0.1") : mod));
        assertTrue(refused(good, OVERWORLD).endsWith("changed external mod: jei"));
        loaded(mods.stream());
        assertTrue(refused(good, OVERWORLD).startsWith("Landing hazard block is not registered"));

        // Registers each required hazard id the registry lacks as a plain block, and the next line
        // shows that this is enough for verify to pass.
        for (String id : PveLandingHazards.REQUIRED)
            if (!BuiltInRegistries.BLOCK.containsKey(Identifier.parse(id)))
                Registry.register(BuiltInRegistries.BLOCK, Identifier.parse(id), new Block(BlockBehaviour.Properties.of()));
        PveLandingHazards.verify(good, OVERWORLD);
        var fewer = new HashSet<>(PveLandingHazards.REQUIRED);
        fewer.remove("farmersdelight:stove");
        assertEquals("Complete reviewed landing hazard set required", refused(activation(-60, GATE, fewer, PveLandingHazards.REVIEW), OVERWORLD));
        // A nether level gets the same message as a short hazard set.
        assertEquals("Complete reviewed landing hazard set required", refused(good, new ServerLevel(SERVER, Level.NETHER)));
        // A gate box one block deeper on maxZ (689 to 690) is refused.
        assertTrue(refused(activation(-60, new PveTravel.Bounds(-706, -694, 235, 252, 689, 690), PveLandingHazards.REQUIRED,
                PveLandingHazards.REVIEW), OVERWORLD).startsWith("PvE gate box differs"));
        // Lowering minY from -60 to -64 is refused with the random-landing vertical message.
        assertTrue(refused(activation(-64, GATE, PveLandingHazards.REQUIRED, PveLandingHazards.REVIEW), OVERWORLD).startsWith("Random landing vertical"));
    }
}
