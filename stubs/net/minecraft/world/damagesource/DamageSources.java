// Stand-in for Minecraft's DamageSources: a level's damage sources, the vanilla kinds this project and the launcher use.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource dryOut() { return new DamageSource("dryout"); }
    public DamageSource freeze() { return new DamageSource("freeze"); }
    public DamageSource hotFloor() { return new DamageSource("hotFloor"); }
    public DamageSource genericKill() { return new DamageSource("genericKill"); }
    public DamageSource playerAttack(net.minecraft.world.entity.player.Player player) { return new DamageSource("player", player); }
    public DamageSource explosion(net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity cause) { return new DamageSource("explosion", cause); }
}
