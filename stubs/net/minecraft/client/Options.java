// Stand-in for Minecraft's Options: the resource pack lists of <game>/options.txt (the only options saved), ambient
// occlusion (on) and the player-list key.
package net.minecraft.client;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.LoggerFactory;

/**
 * Unlike Minecraft, which loads incompatibleResourcePacks too, this stub reads back only
 * resourcePacks, so incompatibleResourcePacks starts empty on each load.
 */
public class Options {
    public final List<String> resourcePacks = new ArrayList<>(List.of("vanilla", "mod_resources"));
    public final List<String> incompatibleResourcePacks = new ArrayList<>();
    private final Path file;
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>(true);
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", new com.mojang.blaze3d.platform.InputConstants.Key("Tab"));

    public Options(Path gameDirectory) {
        file = gameDirectory.resolve("options.txt");
        try {
            for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
                if (!line.startsWith("resourcePacks:")) continue;
                resourcePacks.clear();
                JsonParser.parseString(line.substring("resourcePacks:".length())).getAsJsonArray().forEach(id -> resourcePacks.add(id.getAsString()));
            }
        } catch (IOException | RuntimeException failure) {
            LoggerFactory.getLogger(Options.class).error("Failed to load options", failure);
        }
    }

    public OptionInstance<Boolean> ambientOcclusion() { return ambientOcclusion; }

    public void save() {
        Gson gson = new Gson();
        try {
            // The whole file is rewritten with these two lines, so any other option it held is
            // lost.
            Files.writeString(file, "resourcePacks:" + gson.toJson(resourcePacks) + "\nincompatibleResourcePacks:" + gson.toJson(incompatibleResourcePacks) + "\n");
        } catch (IOException failure) {
            LoggerFactory.getLogger(Options.class).error("Failed to save options", failure);
        }
    }
}
