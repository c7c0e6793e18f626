// Stand-in for Jade's IWailaPlugin (Jade is not installed here).
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {}
}
