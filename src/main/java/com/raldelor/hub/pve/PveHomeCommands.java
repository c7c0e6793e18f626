/*
 * Builds Brigadier command nodes for PvE homes: a "sethome" node that only echoes text produced by
 * a caller-supplied function, and a "removehome" node that runs a two-step removal. The bare
 * "removehome" asks the player's runtime for a prompt. When that prompt carries a token, it sends
 * clickable links that re-run the command with "confirm" or "cancel" and the token. Those
 * subcommands parse the token and pass it back to a runtime looked up for the same player. The
 * runtime is resolved through the supplied function on every call, and a null runtime ends in a
 * fixed refusal message with result 0.
 */
package com.raldelor.hub.pve;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/** Home commands, including the two-step home removal confirmation. */
public final class PveHomeCommands {
    private PveHomeCommands() {
    }

    /**
     * The node changes no state itself: the player only sees whatever rejoin returns, and the
     * command always reports 1.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> child(
            Function<ServerPlayer, String> rejoin) {
        return LiteralArgumentBuilder.<CommandSourceStack>literal("sethome").executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            player.sendSystemMessage(Component.literal(rejoin.apply(player)));
            return 1;
        });
    }

    public static LiteralArgumentBuilder<CommandSourceStack> removeChild(
            Function<ServerPlayer, PveTravelRuntime> runtimes) {
        return Commands.literal("removehome")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    PveTravelRuntime runtime = runtimes.apply(player);
                    if (runtime == null) {
                        return unavailable(player);
                    }
                    PveTravelRuntime.HomeRemovalPrompt prompt = runtime.requestHomeRemoval(player);
                    player.sendSystemMessage(Component.literal(prompt.message()));
                    // Without a token there is nothing to confirm. Only the runtime's message is
                    // shown and the command reports 0.
                    if (prompt.token() == null) {
                        return 0;
                    }
                    // The UUID's string form has only hex digits and hyphens, so it survives as a
                    // single StringArgumentType.word() when the link is clicked.
                    String token = prompt.token().toString();
                    MutableComponent confirm = Component.literal("[Remove home]").withStyle(style ->
                            style.withColor(ChatFormatting.RED).withUnderlined(true)
                                    .withClickEvent(new ClickEvent.RunCommand(
                                            "/primalrealms removehome confirm " + token)));
                    MutableComponent cancel = Component.literal("[Keep home]").withStyle(style ->
                            style.withColor(ChatFormatting.GREEN).withUnderlined(true)
                                    .withClickEvent(new ClickEvent.RunCommand(
                                            "/primalrealms removehome cancel " + token)));
                    player.sendSystemMessage(confirm.append("  ").append(cancel));
                    return 1;
                })
                .then(Commands.literal("confirm").then(Commands.argument(
                        "token", StringArgumentType.word()).executes(
                        context -> finish(context, runtimes, false))))
                .then(Commands.literal("cancel").then(Commands.argument(
                        "token", StringArgumentType.word()).executes(
                        context -> finish(context, runtimes, true))));
    }

    /**
     * Shared by the confirm and cancel subcommands, where cancel selects which runtime call is
     * made. Returns 1 only when the runtime's reply reports success.
     */
    private static int finish(
            CommandContext<CommandSourceStack> context,
            Function<ServerPlayer, PveTravelRuntime> runtimes,
            boolean cancel) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        String raw = StringArgumentType.getString(context, "token");
        UUID token;
        try {
            // UUID.fromString also accepts short non-canonical forms such as "1-2-3-4-5". The
            // length check limits input to the 36-character canonical layout, and both kinds of
            // rejection reach the same catch.
            if (raw.length() != 36) {
                throw new IllegalArgumentException();
            }
            token = UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            player.sendSystemMessage(Component.literal(
                    "Invalid home-removal confirmation. Nothing was changed."));
            return 0;
        }
        // The runtime is looked up only after the token has parsed, so malformed input never
        // reaches it.
        PveTravelRuntime runtime = runtimes.apply(player);
        if (runtime == null) {
            return unavailable(player);
        }
        PveTravelRuntime.HomeRemovalReply reply = cancel
                ? runtime.cancelHomeRemoval(player, token)
                : runtime.confirmHomeRemoval(player, token);
        player.sendSystemMessage(Component.literal(reply.message()));
        return reply.success() ? 1 : 0;
    }

    /**
     * Common refusal for a missing runtime: fixed text and result 0.
     */
    private static int unavailable(ServerPlayer player) {
        player.sendSystemMessage(Component.literal(
                "PvE home removal is unavailable. Nothing was changed."));
        return 0;
    }
}
