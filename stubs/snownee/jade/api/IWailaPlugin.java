// Stand-in for Jade's IWailaPlugin: what a plugin registers on the client (JadeClient).
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {}
}
