/*
 * Builds a small server with one overworld and one player whose system messages go into said. It
 * then registers the removehome child of PveHomeCommands under two roots: under primalrealms the
 * runtime is backed by an in-memory HomeAuthority, while under none the provider returns null. The
 * test runs removehome with no home, then with a home, which prompts with a clickable confirm
 * command carrying a token. It follows with a cancel using an unknown token, the confirm itself, a
 * replayed confirm, a short-form token and the unavailable runtime.
 */
package com.raldelor.hub.pve;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;

class PveHomeCommandsTest {
    /**
     * Commands and runtime activation both run through this thread.
     */
    final standin.MainThread thread = new standin.MainThread("Server thread");
    final MinecraftServer server = new MinecraftServer(Path.of("world"), new Commands(), thread);
    final List<Component> said = new ArrayList<>();
    final List<String> removed = new ArrayList<>();
    /**
     * owned returns this value; remove clears it, so a later confirm finds no home.
     */
    Optional<PveTravel.Base> home = Optional.empty();

    /**
     * Clears said first, so said holds only this command's messages, and returns the int the
     * command returns.
     */
    int run(CommandDispatcher<CommandSourceStack> commands, ServerPlayer player, String line) {
        said.clear();
        return thread.call(() -> {
            try {
                return commands.execute(line, CommandSourceStack.of(player));
            } catch (Exception e) {
                // execute throws the checked CommandSyntaxException, which cannot escape the
                // lambda unwrapped.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void removalIsPromptedThenConfirmedOnceByItsToken() throws Exception {
        ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(overworld);
        server.setReady(true);
        // Registers this server as current, so code that looks up the running server finds it.
        ServerLifecycleHooks.setCurrentServer(server);
        UUID id = UUID.randomUUID();
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(id, "alex")) {
            // Messages are captured here instead of being sent over the connection.
            @Override public void sendSystemMessage(Component message) { said.add(message); }
        };
        player.connection = new ServerGamePacketListenerImpl(player, new Connection(PacketFlow.SERVERBOUND, thread));
        server.getPlayerList().add(player);
        var homes = new PveTravelRuntime.HomeAuthority() {
            public Optional<PveTravel.Base> owned(UUID actor) { return home; }
            public void save(UUID actor, PveTravel.Point point, Runnable guard) {}
            // The guard runs before the stamp is recorded, so a throwing guard stops the removal.
            public void remove(UUID actor, String stamp, Runnable guard) { guard.run(); removed.add(stamp); home = Optional.empty(); }
        };
        var settings = PveTravelConfig.parse(PveTravelConfigTest.enabled().toString().getBytes()).orElseThrow().settings();
        // The last two arguments allow every travel decision and accept every position, so only
        // the home state decides each outcome.
        var runtime = new PveTravelRuntime(server, settings, homes, (p, l, area, choice) -> PveTravelRuntime.Decision.ALLOW, (p, l, pos) -> true);
        thread.run(runtime::activate);
        var commands = new CommandDispatcher<CommandSourceStack>();
        commands.register(Commands.literal("primalrealms").then(PveHomeCommands.removeChild(p -> runtime)));
        commands.register(Commands.literal("none").then(PveHomeCommands.removeChild(p -> null)));

        assertEquals(0, run(commands, player, "primalrealms removehome"));
        assertTrue(said.getFirst().getString().startsWith("No PvE home is saved"));
        home = Optional.of(new PveTravel.Base(id, "player-pve-home", "a".repeat(64), new PveTravel.Point("minecraft:overworld", 3, -60, 3)));
        assertEquals(1, run(commands, player, "primalrealms removehome"));
        // The second message holds the click event whose command carries the confirmation token.
        var confirm = ((ClickEvent.RunCommand) said.get(1).getStyle().getClickEvent()).command();
        assertTrue(confirm.startsWith("/primalrealms removehome confirm "));
        // A cancel with an unknown token does nothing and returns 0.
        assertEquals(0, run(commands, player, "primalrealms removehome cancel " + UUID.randomUUID()));
        // substring(1) drops the leading slash, since the dispatcher parses commands without it.
        assertEquals(1, run(commands, player, confirm.substring(1)));
        assertEquals(List.of("a".repeat(64)), removed);
        // Replaying the same confirm fails, so each token works only once.
        assertEquals(0, run(commands, player, confirm.substring(1)));
        assertTrue(said.getFirst().getString().contains("no longer valid"));

        // UUID.fromString accepts this short form, yet the command rejects it, so the token must
        // be given in full form.
        String shortForm = "1-1-1-1-1";
        assertEquals(0, run(commands, player, "primalrealms removehome confirm " + shortForm));
        assertTrue(said.getFirst().getString().startsWith("Invalid home-removal confirmation"));
        // The none root's provider returns null, so the command reports that removal is
        // unavailable.
        assertEquals(0, run(commands, player, "none removehome"));
        assertTrue(said.getFirst().getString().startsWith("PvE home removal is unavailable"));
    }
}
