package com.raldelor.survival.persistence;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.UUID;

/** Proves that the player data directory holds no file for a player. */
public final class FirstPlayerAbsenceDetector {
    public record Result(boolean isAbsent) {}

    private FirstPlayerAbsenceDetector() {}

    /**
     * Any entry named for the player counts: its data file, the backup, a temporary or corrupted
     * copy, or a link. A directory that can't be listed proves nothing and throws.
     */
    public static Result detect(Path directory, UUID player) throws IOException {
        if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)) throw new IOException("Player data directory unavailable");
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(directory)) {
            for (Path entry : entries) {
                if (entry.getFileName().toString().startsWith(player.toString())) return new Result(false);
            }
        }
        return new Result(true);
    }
}
