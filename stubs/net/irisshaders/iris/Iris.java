// Stand-in for Iris (the shader mod), installed when a <game>/mods entry names the mod id iris (see standin.ModLoader):
// its config (IrisConfig, <game>/config/iris.properties) and the shader pack it has loaded. At its first use, as at the
// game's start, and on each reload, it loads the config's pack from <game>/shaderpacks/ while shaders are enabled: a
// zip, with the pack's options in <pack>.txt beside it, and makes its pipeline. Nothing is rendered.
package net.irisshaders.iris;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;
import java.util.zip.ZipFile;
import net.irisshaders.iris.config.IrisConfig;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.neoforged.fml.loading.FMLPaths;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Iris {
    private static final Logger LOGGER = LoggerFactory.getLogger("Iris");
    private static final IrisConfig CONFIG = new IrisConfig(FMLPaths.CONFIGDIR.get().resolve("iris.properties"));
    private static volatile ShaderPack current;

    /** A loaded shader pack: its file name, its options and its pipeline. */
    private record ShaderPack(String name, Properties options, IrisRenderingPipeline pipeline) {}

    static {
        try {
            reload();
        } catch (IOException failure) {
            LOGGER.error("Failed to load the shader pack", failure);
        }
    }

    private Iris() {}

    public static IrisConfig getIrisConfig() { return CONFIG; }
    public static Optional<?> getCurrentPack() { return Optional.ofNullable(current); }
    public static String getCurrentPackName() { return current == null ? "" : current.name(); }
    /** Launcher only: the loaded pack's pipeline, or null. */
    public static IrisRenderingPipeline getPipeline() { return current == null ? null : current.pipeline(); }

    /** Drops the loaded pack, then loads the config's one while shaders are enabled; a pack that can't be read fails. */
    public static synchronized void reload() throws IOException {
        current = null;
        Optional<String> name = CONFIG.getShaderPackName();
        if (!CONFIG.areShadersEnabled() || name.isEmpty()) return;
        Path packs = FMLPaths.GAMEDIR.get().resolve("shaderpacks");
        Properties options = new Properties();
        try (ZipFile pack = new ZipFile(packs.resolve(name.get()).toFile())) {
            Path file = packs.resolve(name.get() + ".txt");
            if (Files.isRegularFile(file)) try (InputStream in = Files.newInputStream(file)) { options.load(in); }
            LOGGER.info("Loaded shader pack {} ({} files, {} options set)", name.get(), pack.size(), options.size());
        }
        current = new ShaderPack(name.get(), options, new IrisRenderingPipeline());
    }
}
