package com.raldelor.storage;

import com.sun.jna.Platform;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** Makes a directory's entries durable: new and renamed names survive a crash once forced. */
public final class DirectoryDurability {
    private DirectoryDurability() {}

    /**
     * Opens the directory itself (never through a link) and fsyncs it. The JDK can't open a directory on Windows,
     * where NTFS journals the entries, so there the check is all.
     */
    public static void force(Path directory) throws IOException {
        if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Real directory required for sync: " + directory);
        }
        if (Platform.isWindows()) return;
        try (FileChannel channel = FileChannel.open(directory, StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS)) {
            channel.force(true);
        }
    }
}
