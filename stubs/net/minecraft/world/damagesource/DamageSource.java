// Stand-in for Minecraft's DamageSource: a kind of damage, named by its death message id.
package net.minecraft.world.damagesource;

public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) { this.msgId = msgId; }

    public String getMsgId() { return msgId; }
}
