package com.raldelor.primate;

import java.util.Map;

import net.minecraft.resources.Identifier;

/** The primate species from config/primalrealms/primate-species.json, one entry per PrimateEngine.Species. */
public record PrimateSpeciesConfig(long revision, Map<PrimateEngine.Species, Species> species) {
    public PrimateSpeciesConfig { species = Map.copyOf(species); }

    /** Body size in blocks, base attributes, and the item that puts one in love. */
    public record Species(float width, float height, double maxHealth, double movementSpeed, Identifier food) {}
}
