/*
 * Mod entry point. It registers blocks, block entity types and particle types on the mod bus for
 * every side. On the client only, it then tries to start an optional presentation layer by
 * reflection, and logs a warning if that fails.
 */
package com.raldelor.hubvisuals;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(HubFramesMod.MOD_ID)
public final class HubFramesMod {
  public static final String MOD_ID = "primalrealms_hub";

  public HubFramesMod(IEventBus bus, Dist dist, ModContainer container) {
    HubFrameAnchors.attachCommon(bus);
    HubSparkTypes.attachCommon(bus);
    if (dist == Dist.CLIENT) {
      // The class is looked up by name so common code never links to it directly. Its static
      // attach receives the mod bus and the game event bus. A missing class or method ends up in
      // the catch.
      try {
        Class.forName("com.raldelor.hubvisuals.client.HubPresentationClient")
          .getMethod("attach", IEventBus.class, IEventBus.class)
          .invoke(null, bus, NeoForge.EVENT_BUS);
      } catch (ReflectiveOperationException | LinkageError exception) {
        LogUtils.getLogger().warn(
          "Optional presentation bootstrap unavailable; static frames remain independent", exception);
      }
    }
  }
}
