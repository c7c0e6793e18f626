// Stand-in for Minecraft's PackRepository: the available packs and the selected ones in order (the last on top).
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;

public class PackRepository {
    private final List<String> available;
    private volatile List<String> selected = List.of();

    public PackRepository(Collection<String> available) { this.available = List.copyOf(available); }

    public Collection<String> getAvailableIds() { return available; }
    public Collection<String> getSelectedIds() { return selected; }
    public Collection<Pack> getSelectedPacks() { return selected.stream().map(Pack::new).toList(); }

    /** Selects the available ones of these packs, in this order. */
    public void setSelected(Collection<String> ids) { selected = ids.stream().filter(available::contains).distinct().toList(); }
}
