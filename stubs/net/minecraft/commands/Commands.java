// Stand-in for Minecraft's Commands: the server's command dispatcher, with the vanilla /setblock
// and /fill that the launcher's console uses to change blocks (a block state in [property=value,...]),
// /weather, /kill, /effect give|clear, /gamemode, /reload, /datapack list and /bossbar (BossBarCommands).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import org.slf4j.LoggerFactory;

/**
 * No command checks a permission level, unlike the game, where these commands need operator level
 * 2; player arguments take one online player's name rather than an entity selector, and
 * coordinates accept ~ but not ^ local offsets.
 */
public class Commands {
    private static final int FILL_LIMIT = 32768;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // No replace, destroy or keep mode and no block data in braces, both of which the game's
        // /setblock accepts.
        dispatcher.register(literal("setblock").then(position("pos", argument("block", BLOCK).executes(context -> {
            BlockPos pos = position(context, "pos");
            BlockState block = block(context);
            if (!context.getSource().getLevel().setBlockAndUpdate(pos, block))
                throw new CommandSyntaxException("Could not set the block");
            context.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.toShortString()), true);
            return 1;
        }))));
        // The game's /fill also takes destroy, hollow, keep, outline and replace modes and a
        // replace filter; here every block in the box is simply set.
        dispatcher.register(literal("fill").then(position("from", position("to", argument("block", BLOCK).executes(context -> {
            BlockPos from = position(context, "from"), to = position(context, "to");
            BlockState block = block(context);
            long volume = (long) (Math.abs(from.getX() - to.getX()) + 1) * (Math.abs(from.getY() - to.getY()) + 1) * (Math.abs(from.getZ() - to.getZ()) + 1);
            if (volume > FILL_LIMIT) throw new CommandSyntaxException("Too many blocks in the specified area (maximum " + FILL_LIMIT + ", specified " + volume + ")");
            int changed = 0;
            for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++)
                for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++)
                    for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++)
                        if (context.getSource().getLevel().setBlockAndUpdate(new BlockPos(x, y, z), block)) changed++;
            int count = changed;
            context.getSource().sendSuccess(() -> Component.literal("Successfully filled " + count + " block(s)"), true);
            return count;
        })))));
        // The game's /weather takes an optional duration; here there is no duration argument.
        LiteralArgumentBuilder<CommandSourceStack> weather = literal("weather");
        for (String kind : java.util.List.of("clear", "rain", "thunder")) weather.then(literal(kind).executes(context -> {
            boolean clear = kind.equals("clear");
            for (ServerLevel level : context.getSource().getServer().getAllLevels()) level.setWeatherParameters(clear ? 6000 : 0, clear ? 0 : 6000, !clear, kind.equals("thunder"));
            context.getSource().sendSuccess(() -> Component.literal("Set the weather to " + kind), true);
            return 1;
        }));
        dispatcher.register(weather);
        net.minecraft.server.commands.BossBarCommands.register(dispatcher);
        // Only list exists, without the game's enable and disable subcommands or its enabled and
        // available filters.
        dispatcher.register(literal("datapack").then(literal("list").executes(context -> {
            var packs = context.getSource().getServer().getPackRepository();
            java.util.Collection<String> enabled = packs.getSelectedIds();
            java.util.List<String> other = packs.getAvailableIds().stream().filter(id -> !enabled.contains(id)).toList();
            context.getSource().sendSuccess(() -> Component.literal("There are " + enabled.size() + " data pack(s) enabled: " + packList(enabled)), false);
            context.getSource().sendSuccess(() -> Component.literal(other.isEmpty() ? "There are no more data packs available"
                    : "There are " + other.size() + " data pack(s) available: " + packList(other)), false);
            return enabled.size();
        })));
        // Kills only the player who runs it; the game's /kill also takes targets and works for any
        // entity source.
        dispatcher.register(literal("kill").executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            player.hurtServer(player.level(), player.level().damageSources().genericKill(), Float.MAX_VALUE);
            context.getSource().sendSuccess(() -> Component.literal("Killed " + player.getGameProfile().name()), true);
            return 1;
        }));
        // The game's /effect give also takes an amplifier and a hideParticles flag.
        dispatcher.register(literal("effect")
                .then(literal("give").then(argument("player", StringArgumentType.word()).then(argument("effect", ID)
                        .executes(context -> giveEffect(context, 30))
                        .then(argument("seconds", SECONDS).executes(context -> giveEffect(context, context.getArgument("seconds", Integer.class)))))))
                .then(literal("clear").then(argument("player", StringArgumentType.word()).executes(context -> {
                    // A player name is required and every effect is cleared, whereas the game
                    // makes the target optional and can clear one named effect.
                    ServerPlayer player = player(context);
                    if (!player.removeAllEffects()) throw new CommandSyntaxException("Target has no effects to remove");
                    context.getSource().sendSuccess(() -> Component.literal("Removed every effect from " + player.getGameProfile().name()), true);
                    return 1;
                }))));
        LiteralArgumentBuilder<CommandSourceStack> gameMode = literal("gamemode");
        for (GameType mode : GameType.values()) gameMode.then(literal(mode.getName())
                .executes(context -> gameMode(context, context.getSource().getPlayerOrException(), mode))
                .then(argument("player", StringArgumentType.word()).executes(context -> gameMode(context, player(context), mode))));
        dispatcher.register(gameMode);
        // Reloads synchronously on the command's thread; the game's /reload starts an asynchronous
        // reload and reports a failure when it completes.
        dispatcher.register(literal("reload").executes(context -> {
            context.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            try {
                standin.DataPacks.reload(context.getSource().getServer());
            } catch (RuntimeException failure) {
                LoggerFactory.getLogger(Commands.class).warn("Failed to execute reload", failure);
                context.getSource().sendFailure(Component.literal("Reload failed; keeping old data"));
                return 0;
            }
            return 1;
        }));
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(StringArgumentType.getString(context, "player"));
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    private static int giveEffect(CommandContext<CommandSourceStack> context, int seconds) throws CommandSyntaxException {
        ServerPlayer player = player(context);
        Identifier id = context.getArgument("effect", Identifier.class);
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.get(id).orElseThrow(() -> new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:mob_effect'"));
        if (!player.addEffect(new MobEffectInstance(effect, seconds * 20)))
            throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        context.getSource().sendSuccess(() -> Component.literal("Applied effect " + id + " to " + player.getGameProfile().name()), true);
        return 1;
    }

    /** As the game's, a player already in that mode is left alone (no message). */
    private static int gameMode(CommandContext<CommandSourceStack> context, ServerPlayer player, GameType mode) {
        if (!player.setGameMode(mode)) return 0;
        context.getSource().sendSuccess(() -> Component.literal("Set " + player.getGameProfile().name() + "'s game mode to " + mode.getName()), true);
        return 1;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    private static String packList(java.util.Collection<String> ids) { return String.join(", ", ids.stream().map(id -> "[" + id + "]").toList()); }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (with or without its slash); failures go back to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException invalid) {
            source.sendFailure(Component.literal(invalid.getMessage()));
        } catch (RuntimeException failure) {
            LoggerFactory.getLogger(Commands.class).error("Command '{}' failed", line, failure);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    // The vanilla arguments used above: ids, a block id with its state's [property=value,...], seconds, and x y z where
    // each may be ~ relative to the source.
    public static final ArgumentType<Identifier> ID = reader -> id(reader, ' ');

    private static Identifier id(StringReader reader, char end) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ' && reader.peek() != end) reader.skip();
        Identifier id = Identifier.tryParse(reader.getString().substring(start, reader.getCursor()));
        if (id == null) throw new CommandSyntaxException("Invalid id", reader);
        return id;
    }

    private record BlockInput(Identifier id, Map<String, String> properties) {}

    /**
     * Stops at a space inside the brackets and reports a missing ], unlike the game's parser,
     * which skips whitespace between properties; block tags and block data are not parsed either.
     */
    private static final ArgumentType<BlockInput> BLOCK = reader -> {
        Identifier id = id(reader, '[');
        Map<String, String> properties = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ']' && reader.peek() != ' ') reader.skip();
            if (!reader.canRead() || reader.read() != ']') throw new CommandSyntaxException("Expected closing ] for block state properties", reader);
            String listed = reader.getString().substring(start, reader.getCursor() - 1);
            for (String property : listed.isEmpty() ? new String[0] : listed.split(",", -1)) {
                String[] named = property.split("=", -1);
                if (named.length != 2) throw new CommandSyntaxException("Expected value for property '" + property + "' on block " + id, reader);
                if (properties.put(named[0], named[1]) != null) throw new CommandSyntaxException("Property '" + named[0] + "' can only be set once for block " + id, reader);
            }
        }
        return new BlockInput(id, properties);
    };

    /**
     * The game also accepts the word infinite here.
     */
    private static final ArgumentType<Integer> SECONDS = reader -> {
        int seconds = reader.readInt();
        if (seconds < 1 || seconds > 1000000) throw new CommandSyntaxException("Integer must be between 1 and 1000000, found " + seconds, reader);
        return seconds;
    };

    private record Coordinate(boolean relative, double value) {}

    private static final ArgumentType<Coordinate> COORDINATE = reader -> {
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) reader.skip();
        if (relative && (!reader.canRead() || reader.peek() == ' ')) return new Coordinate(true, 0);
        return new Coordinate(relative, reader.readInt());
    };

    private static RequiredArgumentBuilder<CommandSourceStack, Coordinate> position(String name,
            com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, ?> next) {
        return argument(name + "_x", COORDINATE).then(argument(name + "_y", COORDINATE).then(argument(name + "_z", COORDINATE).then(next)));
    }

    private static BlockPos position(CommandContext<CommandSourceStack> context, String name) {
        Vec3 origin = context.getSource().getPosition();
        return BlockPos.containing(resolve(context, name + "_x", origin.x), resolve(context, name + "_y", origin.y), resolve(context, name + "_z", origin.z));
    }

    private static double resolve(CommandContext<CommandSourceStack> context, String name, double origin) {
        Coordinate coordinate = context.getArgument(name, Coordinate.class);
        return coordinate.relative() ? Math.floor(origin) + coordinate.value() : coordinate.value();
    }

    /** The block's default state with the properties named, each one the block's state has. */
    private static BlockState block(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockInput input = context.getArgument("block", BlockInput.class);
        Block block = BuiltInRegistries.BLOCK.getValue(input.id());
        if (block == null) throw new CommandSyntaxException("Unknown block type '" + input.id() + "'");
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> named : input.properties().entrySet()) {
            Property<?> property = state.getValues().keySet().stream().filter(candidate -> candidate.getName().equals(named.getKey())).findFirst()
                    .orElseThrow(() -> new CommandSyntaxException("Block " + input.id() + " does not accept '" + named.getKey() + "' property"));
            state = with(state, property, named.getValue(), input.id());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value, Identifier id) throws CommandSyntaxException {
        T parsed = property.getValue(value).orElseThrow(() -> new CommandSyntaxException("Block " + id + " does not accept '" + value + "' for " + property.getName() + " property"));
        return state.setValue(property, parsed);
    }
}
