// Stand-in for Iris (the shader mod), which is not installed here: its config, loaded pack and reload, all plain.
package net.irisshaders.iris;

import java.util.Optional;
import net.irisshaders.iris.config.IrisConfig;

public final class Iris {
    private static final IrisConfig CONFIG = new IrisConfig();

    private Iris() {}

    public static IrisConfig getIrisConfig() { return CONFIG; }
    public static Optional<Object> getCurrentPack() { return Optional.empty(); }
    public static String getCurrentPackName() { return ""; }
    public static void reload() throws java.io.IOException {}
}
