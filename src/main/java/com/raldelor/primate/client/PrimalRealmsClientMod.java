/*
 * Client-side entrypoint that checks its loading context and always registers a use-key listener
 * for drinking water bare-handed. Only when the mod container carries a primate client binding
 * extension does it build a renderer registration from that binding and bind it to the mod event
 * bus. The drink listener handles each main-hand use trigger. It skips held items, creative and
 * spectator players, and entity targets, then ray-casts through fluids. On a water hit it sends
 * one drink payload to the server and cancels the vanilla interaction.
 */
package com.raldelor.primate.client;

import com.mojang.logging.LogUtils;
import com.raldelor.primate.PrimateClientBinding;
import com.raldelor.survival.SurvivalDirectDrinkPayload;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/** Client-only entrypoint binding the common engine handoff and the direct-drink input. */
@Mod(value = "primalrealms", dist = Dist.CLIENT)
public final class PrimalRealmsClientMod {
  private static final Logger LOGGER = LogUtils.getLogger();

  /**
   * Null when the binding extension is absent; the constructor then returns early, so nothing is
   * bound to the mod bus.
   */
  private final PrimateClientRegistration registration;

  public PrimalRealmsClientMod(
      final IEventBus modBus, final ModContainer container, final Dist dist) {
    Objects.requireNonNull(modBus);
    Objects.requireNonNull(container);
    // Construction is refused unless it runs on the client, for the primalrealms mod, with the
    // container's own event bus, so a misrouted construction fails loudly instead of registering
    // listeners.
    if (dist != Dist.CLIENT
        || !"primalrealms".equals(container.getModId())
        || container.getEventBus() != modBus) {
      throw new IllegalStateException("Unexpected client entrypoint context");
    }
    // Registered on the game event bus before the binding check, so direct drinking still works
    // when renderers are disabled.
    NeoForge.EVENT_BUS.addListener(
        InputEvent.InteractionKeyMappingTriggered.class, this::directDrink);
    final Optional<PrimateClientBinding> binding =
        container.getCustomExtension(PrimateClientBinding.class);
    if (binding.isEmpty()) {
      registration = null;
      LOGGER.warn("Primate client binding disabled: common engine handoff absent; no renderers registered");
      return;
    }
    final PrimateClientBinding bindingValue = binding.orElseThrow();
    registration =
        new PrimateClientRegistration(
            bindingValue.engine(),
            bindingValue.capuchinTexture(),
            bindingValue.gorillaTexture(),
            bindingValue.capuchinShadow(),
            bindingValue.gorillaShadow());
    registration.bindToModBus(modBus);
    LOGGER.info("Primate client event listeners bound; resources and runtime rendering remain unverified");
  }

  private void directDrink(final InputEvent.InteractionKeyMappingTriggered event) {
    // Only the main-hand use-item trigger is handled; attack, pick-block and off-hand triggers
    // pass through untouched.
    if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) {
      return;
    }
    final Minecraft client = Minecraft.getInstance();
    final LocalPlayer player = client.player;
    // Both hands must be empty and the crosshair must not be on an entity, so normal item use and
    // entity interaction keep their vanilla behaviour.
    if (player == null
        || client.level == null
        || player.isCreative()
        || player.isSpectator()
        || !player.getMainHandItem().isEmpty()
        || !player.getOffhandItem().isEmpty()
        || client.hitResult instanceof EntityHitResult) {
      return;
    }
    final Vec3 eye = player.getEyePosition();
    // Reach is capped at 4.5 blocks even when the player's interaction range is larger; a range of
    // 6 still ray-casts only 4.5 blocks from the eye.
    final double range = Math.min(4.5, player.blockInteractionRange());
    // ClipContext.Fluid.ANY lets the ray stop on water surfaces, and COLLIDER makes it stop
    // earlier at any solid collision shape in the way.
    final BlockHitResult hit =
        client.level.clip(
            new ClipContext(
                eye,
                eye.add(player.getViewVector(1.0F).scale(range)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY,
                player));
    // The block must be water and its fluid state must also be water, so a waterlogged block,
    // which carries water fluid but is a different block, does not count.
    if (hit.getType() == HitResult.Type.BLOCK
        && client.level.getBlockState(hit.getBlockPos()).is(Blocks.WATER)
        && client.level.getFluidState(hit.getBlockPos()).is(FluidTags.WATER)) {
      // The payload carries no data and the server decides the drinking effect; suppressing the
      // swing and cancelling the event keep the vanilla use action from also running.
      ClientPacketDistributor.sendToServer(SurvivalDirectDrinkPayload.INSTANCE);
      event.setSwingHand(false);
      event.setCanceled(true);
    }
  }
}
