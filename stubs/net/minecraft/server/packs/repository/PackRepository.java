// Stand-in for Minecraft's PackRepository: the ids of the selected data packs (the stand-in loads none but vanilla).
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;

public class PackRepository {
    private volatile List<String> selected = List.of("vanilla");

    public Collection<String> getSelectedIds() { return selected; }
    public void setSelected(Collection<String> ids) { selected = List.copyOf(ids); }
}
