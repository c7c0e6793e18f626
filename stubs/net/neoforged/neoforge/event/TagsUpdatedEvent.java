// Stand-in for NeoForge's TagsUpdatedEvent: posted once tags are (re)bound; ServerDataLoad when the server loads its data.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public abstract class TagsUpdatedEvent extends Event {
    public static class ServerDataLoad extends TagsUpdatedEvent {}
}
