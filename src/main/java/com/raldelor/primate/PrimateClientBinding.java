package com.raldelor.primate;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.IExtensionPoint;

/** What the common entry point hands the client one through the mod container: the engine and the look of each species. */
public record PrimateClientBinding(PrimateEngine engine, Identifier capuchinTexture, Identifier gorillaTexture,
        float capuchinShadow, float gorillaShadow) implements IExtensionPoint {}
