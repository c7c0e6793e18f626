package com.raldelor.cosmetics;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.cosmetics.CosmeticPackets.Sync;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

class PrimalRealmsCosmeticsTest {
    @Test
    void stylesArePlainPathSegmentsAndPresentationsTheirWireNames() {
        assertEquals(new CosmeticChoice("jungle_2", CosmeticChoice.Presentation.FEMALE), CosmeticChoice.parse("jungle_2", "female").orElseThrow());
        for (String[] refused : new String[][] {{"Jungle", "male"}, {"", "male"}, {"a/b", "male"}, {"a".repeat(65), "male"}, {"jungle", "Male"}})
            assertTrue(CosmeticChoice.parse(refused[0], refused[1]).isEmpty(), refused[0] + " " + refused[1]);
    }

    @Test
    void choicesAreCheckedRateLimitedSharedAndKeptForTheWorld(@TempDir Path dir) throws Exception {
        Path world = Files.createDirectories(dir.resolve("saves/world"));
        Game game = Game.start(dir, world);
        List<Sync> local = new CopyOnWriteArrayList<>();
        NetworkRegistry.bindClientHandler(Sync.TYPE, (sync, context) -> local.add((Sync) sync));
        UUID alex = game.join("alex").getUUID(), bea = game.join("bea").getUUID();
        game.console("skin jungle female");
        game.console("skin Jungle female");
        game.console("skin golden male");
        game.tick(PrimalRealmsCosmetics.CHANGE_TICKS);
        game.console("skin golden male");
        game.leave(game.player("alex"));
        assertEquals(List.of(new Sync(alex, "", "", "NEW"), new Sync(alex, "jungle", "female", "ACCEPTED"), new Sync(alex, "jungle", "female", "INVALID"),
                new Sync(alex, "jungle", "female", "RATE_LIMITED"), new Sync(alex, "golden", "male", "ACCEPTED")), local);
        assertEquals(List.of(new Sync(bea, "", "", "NEW"), new Sync(alex, "jungle", "female", "SYNC"), new Sync(alex, "golden", "male", "SYNC"),
                new Sync(alex, "", "", "SYNC")).stream().map(sync -> "[payload bea] " + sync).toList(),
                Console.drain().stream().filter(line -> line.startsWith("[payload bea]")).toList());
        assertEquals(alex + " golden male\n", Files.readString(world.resolve("primalrealms/cosmetics.txt")));

        game.stop();
        local.clear();
        game = Game.start(dir, world);
        game.join("alex");
        game.join("bea");
        game.settle();
        assertEquals(List.of(new Sync(alex, "golden", "male", "SYNC")), local);
        assertTrue(Console.drain().contains("[payload bea] " + new Sync(alex, "golden", "male", "SYNC")));
        game.stop();
    }
}
