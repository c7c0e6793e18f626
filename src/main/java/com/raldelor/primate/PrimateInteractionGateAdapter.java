package com.raldelor.primate;

import com.raldelor.ecology.HabitatRegistry;
import com.raldelor.ecology.HabitatRuntime;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The player gate of the primates, for their use and for player-bred births. It fails closed: a
 * player is allowed only with a published context, a live habitat runtime, a current vanilla-only
 * rights snapshot of that server, and vanilla's own permission at the primate.
 */
public final class PrimateInteractionGateAdapter implements PrimateEngine.InteractionGate, PrimateEngine.BirthGate {
    public record Context(MinecraftServer server, PrimateEngine engine, HabitatRuntime runtime, HabitatRegistry.CatalogSource catalog,
            PrimateRightsAuthority authority) {}

    private final Supplier<Context> context;

    public PrimateInteractionGateAdapter(Supplier<Context> context) { this.context = Objects.requireNonNull(context); }

    @Override public boolean permits(ServerPlayer player, PrimateEntity primate) { return primate != null && permits(player, primate, primate.blockPosition()); }

    @Override public boolean permits(ServerPlayer cause, ControlledPrimateBirth birth) { return birth != null && permits(cause, birth.parent(), birth.pos()); }

    private boolean permits(ServerPlayer player, PrimateEntity primate, BlockPos pos) {
        Context current = context.get();
        if (current == null || player == null || !(primate.level() instanceof ServerLevel level) || primate.engine() != current.engine()) return false;
        MinecraftServer server = current.server();
        PrimateRightsAuthority.Snapshot rights = current.authority().snapshot();
        return rights != null && rights.owner() == server && rights.scope() == PrimateRightsAuthority.Scope.VANILLA_ONLY_NO_CLAIMS
                && server.isSameThread() && level.getServer() == server && player.level().getServer() == server && player.isAlive()
                && current.runtime().matches(server, current.catalog()) && level.mayInteract(player, pos) && current.authority().current(rights);
    }
}
