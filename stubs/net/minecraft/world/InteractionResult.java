// Stand-in for Minecraft's InteractionResult: how a use of a hand went (only the outcomes named here).
package net.minecraft.world;

public sealed interface InteractionResult {
    Success SUCCESS = new Success(), SUCCESS_SERVER = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    record Success() implements InteractionResult {}
    record Fail() implements InteractionResult {}
    record Pass() implements InteractionResult {}
}
