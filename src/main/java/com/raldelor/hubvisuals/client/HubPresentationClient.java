/*
 * Starts client-side presentation once by loading the effects class through reflection, but only
 * when the hub payload class reports context protocol 3. If a class or method is missing, the
 * protocol differs, or construction or attachment fails, it logs and falls back. In that case a
 * created instance that is closeable is closed; otherwise an empty provider is registered for the
 * gate spark type on the first bus.
 */
package com.raldelor.hubvisuals.client;

import com.mojang.logging.LogUtils;
import com.raldelor.hubvisuals.HubSparkTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public final class HubPresentationClient {
	private static boolean attached;

	private HubPresentationClient() {
	}

	public static void attach(IEventBus bus, IEventBus clientBus) {
		// The flag is static and never reset, so attach runs once per class load and every later
		// call throws.
		if (attached) throw new IllegalStateException("Presentation bootstrap already attached");
		attached = true;
		Object owned = null;
		try {
			var contextType = Class.forName("com.raldelor.hub.HubMembershipPayload");
			// invoke(null) treats contextProtocol as static. Any result other than Integer 3, null
			// included, reaches the fallback through the same catch as a missing class.
			if (!Integer.valueOf(3).equals(contextType.getMethod("contextProtocol").invoke(null)))
				throw new NoSuchMethodException("Context protocol3 required");
			var effectsType = Class.forName("com.raldelor.hubvisuals.client.HubClientEffects");
			owned = effectsType.getConstructor().newInstance();
			effectsType.getMethod("attachClient", IEventBus.class, IEventBus.class).invoke(owned, bus, clientBus);
		} catch (ReflectiveOperationException | LinkageError ignored) {
			LogUtils.getLogger().info("Hub presentation inert: optional protocol3 unavailable");
			if (owned instanceof AutoCloseable closeable) {
				try {
					closeable.close();
				} catch (Exception cleanup) {
					LogUtils.getLogger().warn("Partial presentation cleanup retained", cleanup);
				}
			} else {
				bus.addListener(HubPresentationClient::inertProvider);
			}
		}
	}

	// Registers a provider that spawns nothing, so the gate spark type still has a provider.
	private static void inertProvider(RegisterParticleProvidersEvent event) {
		event.registerSpriteSet(HubSparkTypes.GATE_SPARK.get(), sprites -> (type, level, x, y, z, dx, dy, dz, random) -> null);
	}
}
