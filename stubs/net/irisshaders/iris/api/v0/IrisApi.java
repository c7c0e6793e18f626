// Stand-in for Iris's API (Iris is not installed here): no shader pack is in use.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    public static IrisApi getInstance() { return INSTANCE; }
    public boolean isShaderPackInUse() { return false; }
}
