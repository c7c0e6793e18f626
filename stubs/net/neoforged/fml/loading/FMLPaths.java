// Stand-in for FML's FMLPaths: the launcher sets the game folder; the config folder is <game>/config.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private static volatile Path game = Path.of(".");

    /** Launcher only. */
    public static void setGameDir(Path directory) { game = directory.toAbsolutePath().normalize(); }

    public Path get() { return this == GAMEDIR ? game : game.resolve("config"); }
}
