// Stand-in for Minecraft's InteractionResult: the outcomes this project returns.
package net.minecraft.world;

public interface InteractionResult {
    Success SUCCESS = new Success(), SUCCESS_SERVER = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    final class Success implements InteractionResult {}
    final class Fail implements InteractionResult {}
    final class Pass implements InteractionResult {}
}
