// Stand-in for NeoForge's AddClientReloadListenersEvent: mods add listeners to the client's resource reloads. The
// stand-in runs the vanilla listeners first and the mods' after them, in the order added: every dependency the code
// asks for (after a vanilla listener) holds.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<PreparableReloadListener> listeners;

    public AddClientReloadListenersEvent(List<PreparableReloadListener> listeners) { this.listeners = new ArrayList<>(listeners); }

    public void addListener(Identifier id, PreparableReloadListener listener) { listeners.add(listener); }
    public void addDependency(Identifier first, Identifier second) {}

    /** Launcher only. */
    public List<PreparableReloadListener> listeners() { return listeners; }
}
