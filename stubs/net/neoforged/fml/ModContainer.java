// Stand-in for FML's ModContainer: plain replacement, only what this project calls.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final IEventBus bus;
    private final Map<Class<?>, Supplier<?>> extensions = new ConcurrentHashMap<>();

    public ModContainer(IModInfo info, IEventBus bus) {
        this.info = info;
        this.bus = bus;
    }

    public String getModId() { return info.getModId(); }
    public IModInfo getModInfo() { return info; }
    public IEventBus getEventBus() { return bus; }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> point, T extension) {
        extensions.put(point, () -> extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<? extends T> point) {
        Supplier<?> extension = extensions.get(point);
        return extension == null ? Optional.empty() : Optional.ofNullable((T) extension.get());
    }
}
