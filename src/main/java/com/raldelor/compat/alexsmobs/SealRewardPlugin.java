/*
 * Gates the mixin on the seal's getItemStacks method. preApply loads the target class bytes
 * through the class loader and passes them with the parsed ClassNode to verifyOriginal. That
 * method checks the class name, a size cap, a SHA-256 pin, and the exact shape of the loot call
 * inside getItemStacks. After the mixin is applied, postApply requires exactly one call to
 * SealRewardContext.create in the whole class. Every failed check throws IllegalStateException,
 * which stops the mixin from applying.
 */
package com.raldelor.compat.alexsmobs;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Identity pin for Alex's Mobs SealAIDiveForItems.getItemStacks. */
public final class SealRewardPlugin implements IMixinConfigPlugin {
    /**
     * Dotted class name. It is compared directly to className and, in slash form, to the
     * ClassNode's internal name.
     */
    public static final String TARGET = "com.github.alexthe666.alexsmobs.entity.ai.SealAIDiveForItems";

    private static void need(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException("Seal reward compatibility: " + message);
        }
    }

    /**
     * The checks run in order: identity and size, then the digest, then the method's access flags
     * and instruction counts.
     */
    public static void verifyOriginal(String className, byte[] bytes, ClassNode node) {
        // The limit is 1,048,576 bytes. preApply reads at most one byte more, so an oversized
        // class arrives as 1,048,577 bytes and fails here.
        need(TARGET.equals(className) && node.name.equals(TARGET.replace('.', '/'))
                        && bytes.length < 1_048_576,
                "target identity/size");
        try {
            // HexFormat.of() produces lowercase hex, which matches the lowercase pinned string.
            need(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes))
                            .equals("d01bd87adefa46241f5b28002074179b10c3abb2198ad7bcd04106627257a4a5"),
                    "original class pin");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch should not be reached in
            // practice.
            throw new IllegalStateException(e);
        }

        // A method is matched by both name and descriptor. Overloads with other descriptors are
        // ignored.
        List<MethodNode> methods = node.methods.stream()
                .filter(candidate -> candidate.name.equals("getItemStacks")
                        && candidate.desc.equals("(Lcom/github/alexthe666/alexsmobs/entity/EntitySeal;)Ljava/util/List;"))
                .toList();
        need(methods.size() == 1, "method count/descriptor");
        MethodNode method = methods.getFirst();
        // Masking keeps only the two flags, so both must be set and any other modifiers do not
        // matter.
        need((method.access & (Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE))
                        == (Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE),
                "static private caller");

        int create = 0;
        int context = 0;
        int thisEntity = 0;
        int origin = 0;
        int randomItems = 0;
        // This is a single pass over the method body. Each counter tallies one specific call or
        // static field read.
        for (AbstractInsnNode instruction : method.instructions) {
            if (instruction instanceof MethodInsnNode call) {
                if (call.owner.equals("net/minecraft/world/level/storage/loot/LootParams$Builder")
                        && call.name.equals("create")
                        && call.desc.equals("(Lnet/minecraft/util/context/ContextKeySet;)Lnet/minecraft/world/level/storage/loot/LootParams;")) {
                    create++;
                }
                if (call.owner.equals("net/minecraft/world/level/storage/loot/LootTable")
                        && call.name.equals("getRandomItems")) {
                    randomItems++;
                }
            }
            // Only GETSTATIC reads are counted. PUTSTATIC writes to the same fields are ignored.
            if (instruction instanceof FieldInsnNode field && field.getOpcode() == Opcodes.GETSTATIC) {
                if (field.owner.equals("net/minecraft/world/level/storage/loot/parameters/LootContextParamSets")
                        && field.name.equals("PIGLIN_BARTER")) {
                    context++;
                }
                if (field.owner.equals("net/minecraft/world/level/storage/loot/parameters/LootContextParams")) {
                    if (field.name.equals("THIS_ENTITY")) thisEntity++;
                    if (field.name.equals("ORIGIN")) origin++;
                }
            }
        }
        // The body must hold exactly one create(ContextKeySet), one PIGLIN_BARTER read, one
        // THIS_ENTITY read, one getRandomItems call and no ORIGIN read. For example, a body that
        // already reads ORIGIN gives origin == 1 and fails.
        need(create == 1 && context == 1 && thisEntity == 1 && origin == 0 && randomItems == 1, "author context ABI");
    }

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }
    /**
     * Filtering is done entirely in preApply and postApply, so every mixin in the config is
     * accepted here.
     */
    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return true; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * Returning null adds no extra mixins.
     */
    @Override public List<String> getMixins() { return null; }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // try-with-resources closes the stream even when a check throws.
        try (InputStream stream = getClass().getClassLoader()
                .getResourceAsStream(targetClassName.replace('.', '/') + ".class")) {
            // This check sits inside the try block so a null stream never reaches readNBytes.
            need(stream != null, "missing author class");
            // At most one byte past the size limit is read, just enough for verifyOriginal to
            // detect an oversized class.
            verifyOriginal(targetClassName, stream.readNBytes(1_048_577), targetClass);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // Calls are counted across every method of the transformed class, not only getItemStacks.
        int calls = 0;
        for (MethodNode method : targetClass.methods) {
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof MethodInsnNode call
                        && call.owner.equals("com/raldelor/compat/alexsmobs/SealRewardContext")
                        && call.name.equals("create")) {
                    calls++;
                }
            }
        }
        need(calls == 1, "one targeted context helper");
    }
}
