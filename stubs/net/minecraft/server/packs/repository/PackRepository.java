// Stand-in for Minecraft's PackRepository: the available packs and the selected ones in order (the last on top). The
// server's data packs are the ones the launcher finds (Game.dataPacks, the world's in DataPacks); the client's resource packs are Minecraft's.
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;

public class PackRepository {
    private final List<String> available;
    private volatile List<String> selected;

    public PackRepository(Collection<String> available) { this.available = selected = List.copyOf(available); }

    public Collection<String> getAvailableIds() { return available; }
    public Collection<String> getSelectedIds() { return selected; }
    public Collection<Pack> getSelectedPacks() { return selected.stream().map(Pack::new).toList(); }

    public void setSelected(Collection<String> ids) { selected = List.copyOf(ids); }
}
