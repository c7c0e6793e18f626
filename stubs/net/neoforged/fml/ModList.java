// Stand-in for FML's ModList: plain replacement, only what this project calls. The launcher fills it: the
// client's mods, and a server's, which its own thread reads (a dedicated server's leaves out client-only mods).
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;
import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static volatile ModList instance = new ModList(List.of());
    private static volatile ModList server;
    private static volatile Thread serverThread;
    private final List<ModContainer> containers;

    private ModList(List<ModContainer> containers) { this.containers = List.copyOf(containers); }

    public static ModList get() { return server != null && Thread.currentThread() == serverThread ? server : instance; }

    /** Launcher only: publishes the loaded mods. */
    public static void publish(List<ModContainer> containers) { instance = new ModList(containers); }

    /** Launcher only: publishes the mods of the server that runs on this thread. */
    public static void publishServer(Thread thread, List<ModContainer> containers) {
        server = new ModList(containers);
        serverThread = thread;
    }

    public List<IModInfo> getMods() { return containers.stream().map(ModContainer::getModInfo).toList(); }

    public boolean isLoaded(String modId) { return getModContainerById(modId).isPresent(); }

    public Optional<ModContainer> getModContainerById(String modId) {
        return containers.stream().filter(container -> container.getModId().equals(modId)).findFirst();
    }
}
