// Stand-in for Minecraft's SoundEvents.
package net.minecraft.sounds;

public final class SoundEvents {
    /**
     * The stub's only sound, where the game defines many.
     */
    public static final SoundEvent GENERIC_DRINK = new SoundEvent("minecraft:entity.generic.drink");

    private SoundEvents() {}
}
