/*
 * Refuses PvE landing activation with an IOException unless the installed mods exactly match a
 * fixed id set, the pinned external mods have exact version strings, and the configured denied
 * blocks cover a required hazard set of registered blocks. verify also pins the gate box and
 * checks that the random-landing Y range leaves one block below and one above inside build height.
 * The class holds only static constants and has no runtime state.
 */
package com.raldelor.hub.pve;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/** Current mod identity plus complete landing hazard contract. */
public final class PveLandingHazards {
    /**
     * The activation's hazardReview value must equal this string exactly.
     */
    public static final String REVIEW = "26.3-native-landing-hazards-r1";
    /**
     * The installed mod ids must equal this set exactly, so one extra or one missing mod fails
     * verify.
     */
    private static final Set<String> KNOWN_IDS = Set.of("alexsmobs", "apollib", "appleskin", "biomesoplenty", "codxlib", "fancytabsections",
            "farmersdelight", "ferritecore", "glitchcore", "jade", "jei", "libtooltips", "lithostitched", "mb_admin_privacy",
            "mcwfurnitures", "mezz_config", "minecraft", "neoforge", "primalrealms", "primalrealms_cosmetics", "primalrealms_hub",
            "selling_bin", "sereneseasons", "starcatcher", "terrablender", "terralith", "tinymultiblocklib", "wdutils", "worldedit",
            "worldeditcui_protocol");
    /**
     * Versions are compared as exact strings. The three primalrealms ids in KNOWN_IDS have no
     * entry here, so their versions are not checked.
     */
    private static final Map<String, String> EXTERNAL_VERSIONS = Map.ofEntries(
            Map.entry("alexsmobs", "2.2.4"), Map.entry("apollib", "1.2.5"), Map.entry("appleskin", "3.0.10+mc26.3"),
            Map.entry("biomesoplenty", "26.3.0.0.15"), Map.entry("codxlib", "1.6.1"), Map.entry("fancytabsections", "6.2-NEOFORGE-26.3"),
            Map.entry("farmersdelight", "1.3.3-fix9"), Map.entry("ferritecore", "9.0.0"), Map.entry("glitchcore", "26.3.0.0.5"),
            Map.entry("jade", "26.3.5+neoforge"), Map.entry("jei", "31.13.0.68"), Map.entry("libtooltips", "2.3.2-NEOFORGE-26.3"),
            Map.entry("lithostitched", "2.0.6"), Map.entry("mb_admin_privacy", "1.0.1"), Map.entry("mcwfurnitures", "3.4.2"),
            Map.entry("mezz_config", "0.6.6"), Map.entry("minecraft", "26.3"), Map.entry("neoforge", "26.3.0.84"),
            Map.entry("selling_bin", "1.6-NEOFORGE-26.3"), Map.entry("sereneseasons", "26.1.2.0.7"),
            Map.entry("starcatcher", "3.3.10-NEOFORGE-26.3"), Map.entry("terrablender", "26.3.0.0.9"),
            Map.entry("terralith", "2.6.5"), Map.entry("tinymultiblocklib", "4.0.1"), Map.entry("wdutils", "2.0-NEOFORGE-26.3"),
            Map.entry("worldedit", "7.4.6+7648-00664b0"), Map.entry("worldeditcui_protocol", "4.0.3"));
    public static final Set<String> REQUIRED;
    static {
        // The shared minimum hazards are extended with mod-specific ones, and the result is frozen
        // as an immutable set.
        Set<String> set = new HashSet<>(PveTravelRuntime.MINIMUM_HAZARDS); set.addAll(Set.of(
                "minecraft:cobweb", "minecraft:pointed_dripstone", "minecraft:lava_cauldron",
                "biomesoplenty:bramble", "biomesoplenty:burning_blossom", "biomesoplenty:orpiment_fumarole",
                "biomesoplenty:potent_sphalerite", "biomesoplenty:tiny_cactus", "biomesoplenty:hanging_cobweb",
                "biomesoplenty:hanging_cobweb_strand", "biomesoplenty:stringy_cobweb", "biomesoplenty:webbing", "biomesoplenty:pus_bubble",
                "farmersdelight:stove", "alexsmobs:banana_peel", "alexsmobs:banana_slug_slime_block"));
        REQUIRED = Set.copyOf(set);
    }
    private PveLandingHazards() {}
    public static void verify(PveTravelConfig.Activation activation, ServerLevel level) throws IOException {
        if (activation == null || level == null || !PveLandingAuthority.DECLARATION.equals(activation.claimAuthority()) || !REVIEW.equals(activation.hazardReview()))
            throw new IOException("Reviewed current landing authority/hazard policy required");
        Map<String, String> inventory = new TreeMap<>();
        // putIfAbsent returns a prior value only when an id repeats, and that duplicate fails
        // verify.
        for (IModInfo mod : ModList.get().getMods()) if (inventory.putIfAbsent(mod.getModId(), mod.getVersion().toString()) != null)
            throw new IOException("Duplicate current mod identity");
        if (!inventory.keySet().equals(KNOWN_IDS)) throw new IOException("Landing hazards need affected review for this changed mod cohort");
        for (Map.Entry<String, String> version : EXTERNAL_VERSIONS.entrySet())
            if (!version.getValue().equals(inventory.get(version.getKey())))
                throw new IOException("Landing hazards need affected review for changed external mod: " + version.getKey());
        PveTravelRuntime.Settings settings = activation.settings(); PveTravel.Policy policy = settings.policy();
        // The denied list may hold extra blocks beyond REQUIRED, but the next loop requires each
        // of them to be a registered block.
        if (!"minecraft:overworld".equals(level.dimension().identifier().toString()) || !settings.deniedBlocks().containsAll(REQUIRED))
            throw new IOException("Complete reviewed landing hazard set required");
        for (String denied : settings.deniedBlocks()) if (!BuiltInRegistries.BLOCK.containsKey(Identifier.parse(denied)))
            throw new IOException("Landing hazard block is not registered: " + denied);
        // The gate box must equal these fixed coordinates exactly.
        if (!settings.gate().equals(new PveTravel.Bounds(-706, -694, 235, 252, 689, 689)))
            throw new IOException("PvE gate box differs from frozen230cell source binding");
        // For example, a policy minY of 60 requires Y 59 to be in build height, leaving a floor
        // block under the lowest landing.
        if (!level.isInsideBuildHeight(new BlockPos(0, policy.minY() - 1, 0))
                || !level.isInsideBuildHeight(new BlockPos(0, policy.maxY() + 1, 0)))
            throw new IOException("Random landing vertical bounds must preserve native floor and head clearance");
    }
}
