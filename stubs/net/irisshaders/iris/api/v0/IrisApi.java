// Stand-in for Iris's API (part of the stand-in for Iris, see Iris): a shader pack is in use while Iris has one loaded.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    public static IrisApi getInstance() { return INSTANCE; }
    public boolean isShaderPackInUse() { return Iris.getCurrentPack().isPresent(); }
}
