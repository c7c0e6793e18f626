// Stand-in for Minecraft's Commands: the server's command dispatcher, with the vanilla /setblock
// and /fill that the launcher's console uses to change blocks, /weather, /kill and /datapack list.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final int FILL_LIMIT = 32768;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("setblock").then(position("pos", argument("block", BLOCK).executes(context -> {
            BlockPos pos = position(context, "pos");
            Block block = block(context);
            if (!context.getSource().getLevel().setBlockAndUpdate(pos, block.defaultBlockState()))
                throw new CommandSyntaxException("Could not set the block");
            context.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.toShortString()), true);
            return 1;
        }))));
        dispatcher.register(literal("fill").then(position("from", position("to", argument("block", BLOCK).executes(context -> {
            BlockPos from = position(context, "from"), to = position(context, "to");
            Block block = block(context);
            long volume = (long) (Math.abs(from.getX() - to.getX()) + 1) * (Math.abs(from.getY() - to.getY()) + 1) * (Math.abs(from.getZ() - to.getZ()) + 1);
            if (volume > FILL_LIMIT) throw new CommandSyntaxException("Too many blocks in the specified area (maximum " + FILL_LIMIT + ", specified " + volume + ")");
            int changed = 0;
            for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++)
                for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++)
                    for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++)
                        if (context.getSource().getLevel().setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState())) changed++;
            int count = changed;
            context.getSource().sendSuccess(() -> Component.literal("Successfully filled " + count + " block(s)"), true);
            return count;
        })))));
        LiteralArgumentBuilder<CommandSourceStack> weather = literal("weather");
        for (String kind : java.util.List.of("clear", "rain", "thunder")) weather.then(literal(kind).executes(context -> {
            boolean clear = kind.equals("clear");
            for (ServerLevel level : context.getSource().getServer().getAllLevels()) level.setWeatherParameters(clear ? 6000 : 0, clear ? 0 : 6000, !clear, kind.equals("thunder"));
            context.getSource().sendSuccess(() -> Component.literal("Set the weather to " + kind), true);
            return 1;
        }));
        dispatcher.register(weather);
        dispatcher.register(literal("datapack").then(literal("list").executes(context -> {
            var packs = context.getSource().getServer().getPackRepository();
            java.util.Collection<String> enabled = packs.getSelectedIds();
            java.util.List<String> other = packs.getAvailableIds().stream().filter(id -> !enabled.contains(id)).toList();
            context.getSource().sendSuccess(() -> Component.literal("There are " + enabled.size() + " data pack(s) enabled: " + packList(enabled)), false);
            context.getSource().sendSuccess(() -> Component.literal(other.isEmpty() ? "There are no more data packs available"
                    : "There are " + other.size() + " data pack(s) available: " + packList(other)), false);
            return enabled.size();
        })));
        dispatcher.register(literal("kill").executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            player.hurtServer(player.level(), player.level().damageSources().genericKill(), Float.MAX_VALUE);
            context.getSource().sendSuccess(() -> Component.literal("Killed " + player.getGameProfile().name()), true);
            return 1;
        }));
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

    // The vanilla arguments used above: block ids, and x y z where each may be ~ relative to the source.
    private static final ArgumentType<Identifier> BLOCK = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        Identifier id = Identifier.tryParse(reader.getString().substring(start, reader.getCursor()));
        if (id == null) throw new CommandSyntaxException("Invalid block id", reader);
        return id;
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

    private static Block block(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier id = context.getArgument("block", Identifier.class);
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (block == null) throw new CommandSyntaxException("Unknown block type '" + id + "'");
        return block;
    }
}
