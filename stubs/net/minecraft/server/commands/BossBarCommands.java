// Stand-in for Minecraft's BossBarCommands: /bossbar add <id> <name>, /bossbar set <id> players [<targets>] (a name or
// @a; none clears) and /bossbar remove <id>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.bossevents.CustomBossEvents;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handles add, set players and remove, reporting each success to the source.
 */
public final class BossBarCommands {
    private static final ArgumentType<String> TOKEN = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    };

    private BossBarCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike Minecraft's /bossbar, no permission check guards this command, and the name is a
        // quoted string rather than a text component.
        dispatcher.register(Commands.literal("bossbar")
                .then(Commands.literal("add").then(Commands.argument("id", Commands.ID).then(Commands.argument("name", StringArgumentType.string()).executes(context -> {
                    Identifier id = id(context);
                    CustomBossEvents events = context.getSource().getServer().getCustomBossEvents();
                    if (events.get(id) != null) throw new CommandSyntaxException("A bossbar already exists with the ID '" + id + "'");
                    String name = StringArgumentType.getString(context, "name");
                    events.create(id, Component.literal(name));
                    context.getSource().sendSuccess(() -> Component.literal("Created custom bossbar [" + name + "]"), true);
                    return 1;
                }))))
                .then(Commands.literal("set").then(Commands.argument("id", Commands.ID).then(Commands.literal("players").executes(context -> players(context, List.of()))
                        .then(Commands.argument("targets", TOKEN).executes(context -> players(context, targets(context)))))))
                .then(Commands.literal("remove").then(Commands.argument("id", Commands.ID).executes(context -> {
                    ServerBossEvent event = event(context);
                    context.getSource().getServer().getCustomBossEvents().remove(id(context));
                    context.getSource().sendSuccess(() -> Component.literal("Removed custom bossbar [" + event.getName().getString() + "]"), true);
                    return 1;
                }))));
    }

    /** The bar is shown to exactly these players. */
    private static int players(CommandContext<CommandSourceStack> context, List<ServerPlayer> targets) throws CommandSyntaxException {
        ServerBossEvent event = event(context);
        // Setting the same players again succeeds here, where Minecraft's command fails with a
        // message that nothing changed.
        event.getPlayers().stream().filter(player -> !targets.contains(player)).forEach(event::removePlayer);
        targets.forEach(event::addPlayer);
        String name = event.getName().getString();
        context.getSource().sendSuccess(() -> Component.literal(targets.isEmpty() ? "Custom bossbar [" + name + "] no longer has any players"
                : "Custom bossbar [" + name + "] now has " + targets.size() + " player(s): "
                + String.join(", ", targets.stream().map(ServerPlayer::getScoreboardName).toList())), true);
        return targets.size();
    }

    private static List<ServerPlayer> targets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String target = context.getArgument("targets", String.class);
        if (target.equals("@a")) return context.getSource().getServer().getPlayerList().getPlayers();
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(target);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return List.of(player);
    }

    private static Identifier id(CommandContext<CommandSourceStack> context) { return context.getArgument("id", Identifier.class); }

    private static ServerBossEvent event(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerBossEvent event = context.getSource().getServer().getCustomBossEvents().get(id(context));
        if (event == null) throw new CommandSyntaxException("No bossbar exists with the ID '" + id(context) + "'");
        return event;
    }
}
