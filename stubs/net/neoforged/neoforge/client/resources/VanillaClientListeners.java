// Stand-in for NeoForge's VanillaClientListeners: the ids of vanilla's client reload listeners.
package net.neoforged.neoforge.client.resources;

import net.minecraft.resources.Identifier;

public final class VanillaClientListeners {
    public static final Identifier MODELS = Identifier.withDefaultNamespace("models");
    public static final Identifier PARTICLE_RESOURCES = Identifier.withDefaultNamespace("particle_resources");

    private VanillaClientListeners() {}
}
