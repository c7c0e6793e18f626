// Stand-in for Minecraft's DamageSource: a kind of damage, named by its death message id, and the entity responsible.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity entity;

    public DamageSource(String msgId) { this(msgId, null); }
    public DamageSource(String msgId, Entity entity) {
        this.msgId = msgId;
        this.entity = entity;
    }

    public String getMsgId() { return msgId; }
    public Entity getEntity() { return entity; }
}
