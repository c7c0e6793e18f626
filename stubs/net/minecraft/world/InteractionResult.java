// Stand-in for Minecraft's InteractionResult: how a use of a hand went (only the outcomes named here).
package net.minecraft.world;

public sealed interface InteractionResult {
    Success SUCCESS = new Success();

    record Success() implements InteractionResult {}
}
