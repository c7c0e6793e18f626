// Stand-in for Iris's config (Iris is not installed here): plain.
package net.irisshaders.iris.config;

import java.util.Optional;

public class IrisConfig {
    private boolean enabled;
    private String shaderPack;

    public boolean areShadersEnabled() { return enabled; }
    public Optional<String> getShaderPackName() { return Optional.ofNullable(shaderPack); }
    public void setShadersEnabled(boolean value) { enabled = value; }
    public void setShaderPackName(String value) { shaderPack = value; }
    public void save() throws java.io.IOException {}
}
