/*
 * Registers the primalrealms command tree on a Brigadier dispatcher. It has a habitat child that
 * reports a player's travel view, plus hub, PvE home and PvE removal children added only when
 * their callbacks are supplied. The shorter register overloads pass null for the trailing
 * callbacks and so leave those children out. Registration throws if the root literal already
 * exists, so the namespace is registered at most once per dispatcher.
 */
package com.raldelor.ecology;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.raldelor.hub.HubJourneyRuntime;
import com.raldelor.hub.pve.PveHomeCommands;
import com.raldelor.hub.pve.PveTravelRuntime;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Registers the {@code /primalrealms} player commands. */
public final class HabitatTravelCommand {
    /**
     * Static entry points only.
     */
    private HabitatTravelCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                Function<ServerPlayer, HabitatTravelView.View> viewSource) {
        register(dispatcher, viewSource, null);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                Function<ServerPlayer, HabitatTravelView.View> viewSource,
                                Function<ServerPlayer, HubJourneyRuntime.Result> hubJourney) {
        register(dispatcher, viewSource, hubJourney, null);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                Function<ServerPlayer, HabitatTravelView.View> viewSource,
                                Function<ServerPlayer, HubJourneyRuntime.Result> hubJourney,
                                Function<ServerPlayer, String> pveHomeLabel) {
        register(dispatcher, viewSource, hubJourney, pveHomeLabel, null);
    }

    /**
     * The dispatcher and view source are required. Each of the other three callbacks adds its
     * child only when non-null.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                Function<ServerPlayer, HabitatTravelView.View> viewSource,
                                Function<ServerPlayer, HubJourneyRuntime.Result> hubJourney,
                                Function<ServerPlayer, String> pveHomeLabel,
                                Function<ServerPlayer, PveTravelRuntime> pveTravel) {
        Objects.requireNonNull(dispatcher);
        Objects.requireNonNull(viewSource);
        // Checked before building anything, so a second registration fails without touching the
        // dispatcher.
        if (dispatcher.getRoot().getChild("primalrealms") != null) {
            throw new IllegalStateException("Primal Realms command namespace already owned");
        }
        var root = LiteralArgumentBuilder.<CommandSourceStack>literal("primalrealms")
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("habitat")
                        .executes(context -> execute(context.getSource(), viewSource)));
        if (hubJourney != null) {
            // A non-player source gets a failure and result 0. Otherwise the journey result
            // decides 1 or 0, and its message is shown only on failure.
            root.then(LiteralArgumentBuilder.<CommandSourceStack>literal("hub").executes(context -> {
                ServerPlayer player = context.getSource().getPlayer();
                if (player == null) {
                    context.getSource().sendFailure(
                            Component.literal("Join the world to use /primalrealms hub."));
                    return 0;
                }
                HubJourneyRuntime.Result result = hubJourney.apply(player);
                if (!result.success()) {
                    context.getSource().sendFailure(Component.literal(result.message()));
                }
                return result.success() ? 1 : 0;
            }));
        }
        if (pveHomeLabel != null) {
            // Both PvE children are built elsewhere and attached beneath the same root.
            root.then(PveHomeCommands.child(pveHomeLabel));
        }
        if (pveTravel != null) {
            root.then(PveHomeCommands.removeChild(pveTravel));
        }
        dispatcher.register(root);
    }

    /**
     * A non-player source fails with 0. A null view falls back to the description of a null input.
     * The message is always sent as success output, not broadcast to operators, but a HOLD state
     * returns 0 so callers can still tell the command held.
     */
    static int execute(CommandSourceStack source,
                       Function<ServerPlayer, HabitatTravelView.View> viewSource) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(viewSource);
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal(
                    "Primal Realms | Join the world to use /primalrealms habitat."));
            return 0;
        }
        HabitatTravelView.View view = viewSource.apply(player);
        if (view == null) {
            view = HabitatTravelView.describe(null);
        }
        // Effectively final copy needed for the lambda.
        HabitatTravelView.View displayed = view;
        source.sendSuccess(() -> Component.literal(displayed.message()), false);
        return displayed.state() == HabitatTravelView.State.HOLD ? 0 : 1;
    }
}
