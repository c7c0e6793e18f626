// Stand-in for Starcatcher's client config: the minigame and tournament placement, read once from
// <game>/config/starcatcher-client.toml (plain "key = number" lines; a missing file or key keeps offset 0 and scale 1).
package com.wdiscute.starcatcher;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.DoubleSupplier;
import net.neoforged.fml.loading.FMLPaths;

public final class SCConfig {
    private static final Properties FILE = read(FMLPaths.CONFIGDIR.get().resolve("starcatcher-client.toml"));
    public static final DoubleSupplier MINIGAME_X_OFFSET = value("minigame_x_offset", 0), MINIGAME_Y_OFFSET = value("minigame_y_offset", 0),
            MINIGAME_RENDER_SCALE = value("minigame_render_scale", 1);
    public static final DoubleSupplier TOURNAMENT_X_OFFSET = value("tournament_x_offset", 0), TOURNAMENT_Y_OFFSET = value("tournament_y_offset", 0),
            TOURNAMENT_SCALE = value("tournament_scale", 1);

    private SCConfig() {}

    private static Properties read(Path file) {
        Properties values = new Properties();
        if (Files.isRegularFile(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                values.load(in);
            } catch (IOException failure) {
                throw new java.io.UncheckedIOException(failure);
            }
        }
        return values;
    }

    private static DoubleSupplier value(String key, double otherwise) {
        double value = FILE.containsKey(key) ? Double.parseDouble(FILE.getProperty(key)) : otherwise;
        return () -> value;
    }
}
