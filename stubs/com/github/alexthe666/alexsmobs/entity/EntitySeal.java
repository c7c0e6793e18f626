// Stand-in for Alex's Mobs' EntitySeal: the seal, as its dive goal names it.
package com.github.alexthe666.alexsmobs.entity;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class EntitySeal extends Entity {
    protected EntitySeal(Level level, UUID uuid) { super(level, uuid); }
}
