// Stand-in for Minecraft's PlayerDataStorage: the world's player data directory (created when opened), one file per
// player, <uuid>.dat, in a plain format of the stand-in's own: the player's saved data as JSON.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import org.slf4j.LoggerFactory;

public class PlayerDataStorage {
    private final File playerDir;

    public PlayerDataStorage(File playerDir) {
        this.playerDir = playerDir;
        playerDir.mkdirs();
    }

    public File getPlayerDir() { return playerDir; }

    /** Written whole to a temporary file first, then moved over the old one; a failure is logged, as the game does. */
    public void save(Player player) {
        CompoundTag saved = new CompoundTag();
        player.saveWithoutId(ValueOutput.of(saved));
        try {
            Path temporary = Files.createTempFile(playerDir.toPath(), player.getStringUUID() + "-", ".dat");
            Files.writeString(temporary, saved.toJson().toString());
            Files.move(temporary, playerDir.toPath().resolve(player.getStringUUID() + ".dat"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException failure) {
            LoggerFactory.getLogger(PlayerDataStorage.class).warn("Failed to save player data for {}", player.getScoreboardName(), failure);
        }
    }

    /** The player's saved data; empty with no file, or with one that can't be read (logged, as the game does). */
    public Optional<ValueInput> load(Player player) {
        Path file = playerDir.toPath().resolve(player.getStringUUID() + ".dat");
        try {
            if (Files.exists(file)) return Optional.of(ValueInput.of(CompoundTag.fromJson(JsonParser.parseString(Files.readString(file)).getAsJsonObject())));
        } catch (IOException | RuntimeException damaged) {
            LoggerFactory.getLogger(PlayerDataStorage.class).warn("Failed to load player data for {}", player.getScoreboardName(), damaged);
        }
        return Optional.empty();
    }
}
