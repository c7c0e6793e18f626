/*
 * Drives one PveHomeFiles instance through an actor's slot lifecycle on a real temporary
 * directory. It covers a missing actor directory, then a created one, create-only writes, a rename
 * and a delete that check the bytes, a name that escapes the directory, and an unexpected entry.
 * It then swaps the root out from under the open handle and builds a second instance on a symbolic
 * link path. The fault type marks the scope: ActorFault covers one actor's slots, and GlobalFault
 * covers the root itself.
 */
package com.raldelor.hub.pve;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hub.pve.HomeCheckpoint.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SecureDirectoryStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PveHomeFilesTest {
    @Test
    @SuppressWarnings("unchecked")
    void actorSlotsLiveUnderTheRootItWasOpenedOn(@TempDir Path dir) throws Exception {
        Path root = Files.createDirectory(dir.resolve("pve-homes")).toRealPath();
        List<Path> forced = new ArrayList<>();
        // The fence does nothing here. The last argument records each path handed to it, and the
        // assertion after the session checks that record.
        var files = new PveHomeFiles(root, (SecureDirectoryStream<Path>) Files.newDirectoryStream(root), () -> {}, forced::add);
        UUID actor = UUID.randomUUID();
        assertNull(files.open(actor, false));
        try (var slots = files.open(actor, true)) {
            slots.writeNew("next.pending", "a".getBytes());
            assertThrows(java.nio.file.FileAlreadyExistsException.class, () -> slots.writeNew("next.pending", "b".getBytes()));
            slots.replace("next.pending", "current.home", "a".getBytes(), null);
            assertThrows(ActorFault.class, () -> slots.deleteExact("current.home", "b".getBytes()));
            assertThrows(ActorFault.class, () -> slots.writeNew("../escape", "c".getBytes()));
            assertEquals("a", new String(slots.readAll().get("current.home")));
        }
        // A session that created the actor directory hands the root over exactly once.
        assertEquals(List.of(root), forced);
        Files.createDirectory(root.resolve(actor + "/stray"));
        try (var slots = files.open(actor, false)) {
            assertThrows(ActorFault.class, slots::readAll);
        }

        Files.move(root, dir.resolve("old"));
        Files.createDirectory(root);
        assertThrows(GlobalFault.class, files::fence);
        Path link = Files.createSymbolicLink(dir.resolve("link"), root);
        assertThrows(GlobalFault.class, () -> new PveHomeFiles(link, (SecureDirectoryStream<Path>) Files.newDirectoryStream(root), () -> {}, forced::add));
    }
}
