// Stand-in for NeoForge's AddPackFindersEvent: mods add built-in packs of their resources; the launcher posts it once
// for the server's data packs and reads what was added.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final List<Found> found = new ArrayList<>();

    /** A pack a mod added: its id, whether it is always selected, and its end of the list. */
    public record Found(String id, boolean alwaysActive, Pack.Position position) {}

    public AddPackFindersEvent(PackType packType) { this.packType = packType; }

    public PackType getPackType() { return packType; }

    /** Adds the folder packLocation of the mod's resources as the pack mod/<packLocation>, if it is of this event's type and has a pack.mcmeta. */
    public void addPackFinders(Identifier packLocation, PackType packType, Component name, PackSource source, boolean alwaysActive, Pack.Position position) {
        if (packType != this.packType || AddPackFindersEvent.class.getResource("/" + packLocation.getPath() + "/pack.mcmeta") == null) return;
        found.add(new Found("mod/" + packLocation, alwaysActive, position));
    }

    /** Launcher only: the packs added, in order. */
    public List<Found> found() { return List.copyOf(found); }
}
