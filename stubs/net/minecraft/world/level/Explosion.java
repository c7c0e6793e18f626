// Stand-in for Minecraft's Explosion: where an explosion is centred.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public interface Explosion {
    Vec3 center();
}
