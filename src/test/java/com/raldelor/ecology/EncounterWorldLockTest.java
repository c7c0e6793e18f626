/*
 * Tests EncounterWorldLock, which beforeLevels returns for a server about to start. bind makes the
 * given server current and calls beforeLevels on that server's thread, returning either the lock
 * or the IOException it threw. Two binds by the same server both succeed while another server is
 * refused, and the world stays refused to other servers until every handle from the first server
 * is closed. loaded, currentLoaded and verify throw when the event's server, the root or the
 * folder on disk no longer match the one that was bound.
 */
package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.MainThread;

class EncounterWorldLockTest {
    static Object bind(MinecraftServer server) {
        ServerLifecycleHooks.setCurrentServer(server);
        // Runs on the server's own thread, and an IOException is returned as a value so the caller
        // can check its type.
        return server.thread().call(() -> {
            try {
                return EncounterWorldLock.beforeLevels(new ServerAboutToStartEvent(server));
            } catch (IOException refused) {
                return refused;
            }
        });
    }

    @Test
    void sharedBySameServerRefusingOtherServersAndMovedOrLinkedRoots(@TempDir Path dir) throws Exception {
        Path world = Files.createDirectories(dir.resolve("world")).toRealPath();
        MinecraftServer a = new MinecraftServer(world, new Commands(), new MainThread("A"));
        MinecraftServer b = new MinecraftServer(world, new Commands(), new MainThread("B"));
        // The same server binds twice, and both handles are kept for closing one at a time.
        EncounterWorldLock journal = (EncounterWorldLock) bind(a);
        EncounterWorldLock bootstrap = (EncounterWorldLock) bind(a);
        assertEquals(world, bootstrap.root());
        // A second server on the same world is refused while server a holds it.
        assertInstanceOf(IOException.class, bind(b));
        ServerLifecycleHooks.setCurrentServer(a);
        // A started event from server b is refused by the lock bound for a.
        assertThrows(IOException.class, () -> journal.loaded(new ServerStartedEvent(b)));
        journal.loaded(new ServerStartedEvent(a));
        journal.currentLoaded();
        // A root other than the bound world folder is refused.
        assertThrows(IOException.class, () -> journal.verify(dir));

        Files.move(world, dir.resolve("moved"));
        // After the folder is moved away, verify for its old path fails.
        assertThrows(IOException.class, () -> journal.verify(world));
        Files.createSymbolicLink(world, dir.resolve("moved"));
        // A symbolic link at the old path, pointing at the moved folder, is refused too.
        assertThrows(IOException.class, () -> journal.currentLoaded());
        Files.delete(world);
        Files.move(dir.resolve("moved"), world);
        // With the real folder moved back, verify passes again.
        journal.verify(world);

        journal.close();
        // Closing one of the two handles is not enough for server b to bind.
        assertInstanceOf(IOException.class, bind(b));
        bootstrap.close();
        // After both handles are closed, server b gets its own lock.
        assertInstanceOf(EncounterWorldLock.class, bind(b));
    }
}
