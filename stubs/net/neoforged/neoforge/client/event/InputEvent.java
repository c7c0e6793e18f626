// Stand-in for NeoForge's InputEvent: client input, only the interaction key press (use or attack) for one hand.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final boolean useItem;
        private final InteractionHand hand;
        private boolean swingHand = true;

        /** Launcher only: the use key (or else the attack key) pressed for the hand. */
        public InteractionKeyMappingTriggered(boolean useItem, InteractionHand hand) {
            this.useItem = useItem;
            this.hand = hand;
        }

        public boolean isUseItem() { return useItem; }
        public InteractionHand getHand() { return hand; }
        public boolean shouldSwingHand() { return swingHand; }
        public void setSwingHand(boolean value) { swingHand = value; }
    }
}
