// Stand-in for Jade's IWailaClientRegistration: only the before-render callback.
package snownee.jade.api;

import snownee.jade.api.callback.JadeBeforeRenderCallback;

public interface IWailaClientRegistration {
    void addBeforeRenderCallback(JadeBeforeRenderCallback callback);
}
