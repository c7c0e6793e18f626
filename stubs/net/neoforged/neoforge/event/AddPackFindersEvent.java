// Stand-in for NeoForge's AddPackFindersEvent: mods add built-in packs (the stand-in loads no packs and doesn't post it).
package net.neoforged.neoforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;

    public AddPackFindersEvent(PackType packType) { this.packType = packType; }

    public PackType getPackType() { return packType; }

    public void addPackFinders(Identifier packLocation, PackType packType, Component name, PackSource source, boolean alwaysActive, Pack.Position position) {}
}
