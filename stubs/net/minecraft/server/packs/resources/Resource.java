// Stand-in for Minecraft's Resource: a file of a pack, named by the pack's id.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Resource {
    private final String sourcePackId;
    private final Path file;

    /** Launcher only: the stand-in's packs are plain files. */
    public Resource(String sourcePackId, Path file) {
        this.sourcePackId = sourcePackId;
        this.file = file;
    }

    public String sourcePackId() { return sourcePackId; }
    public BufferedReader openAsReader() throws IOException { return Files.newBufferedReader(file); }
}
