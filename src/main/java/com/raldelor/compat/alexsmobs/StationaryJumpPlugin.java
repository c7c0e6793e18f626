/*
 * Gates the pitch redirection mixins on four jump AI classes, each pinned to its own SHA-256
 * digest. preApply reads the target class bytes and hands them to verifyOriginal. That method
 * checks the digest and the node's name. In the single tick()V method, it then follows one
 * velocity local from its store to the one Math.acos call, making sure the slot is not overwritten
 * in between. postApply then requires exactly one StationaryJumpAngle.recover(DDDD)D call in the
 * applied class. Every failure throws IllegalStateException.
 */
package com.raldelor.compat.alexsmobs;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Exact-source gate for Alex's Mobs jump tick pitch redirections. */
public final class StationaryJumpPlugin implements IMixinConfigPlugin {
    /**
     * Maps each permitted dotted class name to the lowercase hex digest its bytes must have. A
     * class missing from this map is rejected.
     */
    private static final Map<String, String> PINS = Map.of(
            "com.github.alexthe666.alexsmobs.entity.ai.BoneSerpentAIJump",
            "06e0f0c59d98ddb200a9ca6a41d44d8233cb63322239f95a383ca1af6709324c",
            "com.github.alexthe666.alexsmobs.entity.ai.BoneSerpentAIMeleeJump",
            "acba988b82adc5b1bebd0bedc6421dc864bf5d527ef68eaa6cce212c8ef42aa4",
            "com.github.alexthe666.alexsmobs.entity.ai.OrcaAIJump",
            "59e7c6ed889afed890a8e3b4ee10f7d1c4d2fe0e1b2ea0a83d218df5a57a3e7c",
            "com.github.alexthe666.alexsmobs.entity.ai.OrcaAIMeleeJump",
            "8e7b085282d7da69feed4286a82b57b055d2020ed03d96f84b680261d7ef7019");

    private static void need(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException("Stationary jump compatibility: " + message);
        }
    }

    public static void verifyOriginal(String className, byte[] bytes, ClassNode node) {
        // containsKey is checked first, so PINS.get below never returns null.
        need(bytes.length <= 1_048_576 && PINS.containsKey(className), "unapproved target/size");
        try {
            need(PINS.get(className).equals(HexFormat.of().formatHex(
                            MessageDigest.getInstance("SHA-256").digest(bytes))),
                    "original class pin mismatch");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // The parsed node must describe the same class as the name that was hashed.
        need(node.name.equals(className.replace('.', '/')), "node identity mismatch");

        List<MethodNode> ticks = node.methods.stream()
                .filter(method -> method.name.equals("tick") && method.desc.equals("()V"))
                .toList();
        need(ticks.size() == 1, "tick method count");
        // The velocity slot depends on the class name. For example, OrcaAIMeleeJump uses slot 3
        // and BoneSerpentAIJump uses slot 2.
        int velocityLocal = className.contains("Melee") ? 3 : 2;
        int acos = 0;
        int velocityLoads = 0;
        int pitchWrites = 0;
        // activeVelocityStore is the ASTORE that follows getDeltaMovement. velocityStillLive is
        // true from that store until acos reads the value.
        AbstractInsnNode activeVelocityStore = null;
        boolean velocityStillLive = false;
        for (AbstractInsnNode instruction : ticks.getFirst().instructions) {
            // Reaching the recorded store marks the value live. The else branch ensures this store
            // is not itself treated as an overwrite.
            if (instruction == activeVelocityStore) {
                velocityStillLive = true;
            } else if (instruction instanceof VarInsnNode store
                    && store.getOpcode() == Opcodes.ASTORE
                    && store.var == velocityLocal && velocityStillLive) {
                // This throws directly rather than through need, so the message has no
                // compatibility prefix.
                throw new IllegalStateException("Jump velocity local overwritten");
            }
            if (instruction instanceof MethodInsnNode call) {
                if (call.name.equals("getDeltaMovement") && call.desc.equals("()Lnet/minecraft/world/phys/Vec3;")) {
                    AbstractInsnNode store = call.getNext();
                    while (store != null && store.getOpcode() < 0) store = store.getNext();
                    need(store instanceof VarInsnNode velocityStore && velocityStore.getOpcode() == Opcodes.ASTORE
                            && velocityStore.var == velocityLocal, "velocity local ABI");
                    velocityLoads++;
                    activeVelocityStore = store;
                }
                if (call.owner.equals("java/lang/Math") && call.name.equals("acos")
                        && call.desc.equals("(D)D")) {
                    // An acos call that appears before the velocity store, or after an earlier
                    // acos, fails here.
                    need(velocityStillLive, "velocity no longer live");
                    acos++;
                    // Clearing the flag means a second acos needs a fresh velocity store.
                    velocityStillLive = false;
                }
                // setXRot(F)V is counted whatever its owner.
                if (call.name.equals("setXRot") && call.desc.equals("(F)V")) pitchWrites++;
            }
        }
        // For example, a tick with one getDeltaMovement store, one acos and two setXRot calls
        // passes. A third setXRot fails.
        need(acos == 1 && velocityLoads == 1 && pitchWrites == 2, "unexpected pitch expression count");
    }

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }
    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return true; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        try (InputStream stream = getClass().getClassLoader()
                .getResourceAsStream(targetClassName.replace('.', '/') + ".class")) {
            need(stream != null, "missing original class resource");
            // At most one byte past the 1,048,576-byte limit is read, so an oversized class fails
            // the size check.
            verifyOriginal(targetClassName, stream.readNBytes(1_048_577), targetClass);
        } catch (IOException e) {
            // IOException is wrapped with context so the failure names the jump class check.
            throw new IllegalStateException("Cannot verify original jump class", e);
        }
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        int helperCalls = 0;
        for (MethodNode method : targetClass.methods) {
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof MethodInsnNode call
                        && call.owner.equals("com/raldelor/compat/alexsmobs/StationaryJumpAngle")
                        && call.name.equals("recover") && call.desc.equals("(DDDD)D")) {
                    helperCalls++;
                }
            }
        }
        // Any other count fails, whether zero or more than one matching call.
        need(helperCalls == 1, "expected one narrow helper invocation");
    }
}
