// Stand-in for Minecraft's LevelStorageSource: the saves folder, one folder per world.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) { this.baseDir = baseDir; }

    /** Access to the world folder <saves>/<levelId>, made if absent. */
    public LevelStorageAccess createAccess(String levelId) throws IOException {
        return new LevelStorageAccess(Files.createDirectories(baseDir.resolve(levelId)));
    }

    public class LevelStorageAccess {
        private final Path levelDirectory;

        LevelStorageAccess(Path levelDirectory) { this.levelDirectory = levelDirectory; }

        public Path getLevelPath(LevelResource resource) { return levelDirectory.resolve(resource.id()); }

        /** Whether the world has saved data (level.dat); the stand-in saves none. */
        public boolean hasWorldData() { return Files.exists(levelDirectory.resolve("level.dat")); }
    }
}
