// Stand-in for Iris's config (part of the stand-in for Iris, see Iris): its settings file <game>/config/iris.properties,
// read when Iris starts and written whole, in place, by save. The settings the project reads and sets are the shader
// pack's file name (shaderPack) and whether shaders are on (enableShaders, off when unset); others are kept as read.
package net.irisshaders.iris.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;
import org.slf4j.LoggerFactory;

public class IrisConfig {
    private final Path file;
    private final Properties settings = new Properties();

    public IrisConfig(Path file) {
        this.file = file;
        if (!Files.isRegularFile(file)) return;
        try (InputStream in = Files.newInputStream(file)) {
            settings.load(in);
        } catch (IOException failure) {
            LoggerFactory.getLogger(IrisConfig.class).error("Failed to load {}", file, failure);
        }
    }

    public boolean areShadersEnabled() { return Boolean.parseBoolean(settings.getProperty("enableShaders")); }
    public Optional<String> getShaderPackName() { return Optional.ofNullable(settings.getProperty("shaderPack")).filter(name -> !name.isEmpty()); }
    public void setShadersEnabled(boolean value) { settings.setProperty("enableShaders", Boolean.toString(value)); }
    public void setShaderPackName(String value) { settings.setProperty("shaderPack", value); }

    public void save() throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) {
            settings.store(out, "Iris settings");
        }
    }
}
