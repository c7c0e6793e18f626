// Stand-in for Alex's Mobs' OrcaAIJump: the orca's jump goal, whose tick pitches the orca along its motion (the
// acos that AlexStationaryJumpMixin guards). Its bytes are not Alex's, so StationaryJumpPlugin refuses it.
package com.github.alexthe666.alexsmobs.entity.ai;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class OrcaAIJump {
    private final Entity orca;

    public OrcaAIJump(Entity orca) { this.orca = orca; }

    public void tick() {
        boolean breached = !orca.isInWater();
        Vec3 motion = orca.getDeltaMovement();
        if (breached) orca.setXRot((float) Math.toDegrees(Math.acos(motion.y / motion.length())) - 90);
        else orca.setXRot(0);
    }
}
