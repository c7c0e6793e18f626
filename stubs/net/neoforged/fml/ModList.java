// Stand-in for FML's ModList: plain replacement, only what this project calls. The launcher fills it.
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;
import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static volatile ModList instance = new ModList(List.of());
    private final List<ModContainer> containers;

    private ModList(List<ModContainer> containers) { this.containers = List.copyOf(containers); }

    public static ModList get() { return instance; }

    /** Launcher only: publishes the loaded mods. */
    public static void publish(List<ModContainer> containers) { instance = new ModList(containers); }

    public List<IModInfo> getMods() { return containers.stream().map(ModContainer::getModInfo).toList(); }

    public boolean isLoaded(String modId) { return getModContainerById(modId).isPresent(); }

    public Optional<ModContainer> getModContainerById(String modId) {
        return containers.stream().filter(container -> container.getModId().equals(modId)).findFirst();
    }
}
