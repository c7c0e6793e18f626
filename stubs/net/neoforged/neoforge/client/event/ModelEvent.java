// Stand-in for NeoForge's ModelEvent: here only the registration of standalone models, on the mod bus.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelManager;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

public abstract class ModelEvent extends Event {
    public static class RegisterStandalone extends ModelEvent implements IModBusEvent {
        private final ModelManager models;

        public RegisterStandalone(ModelManager models) { this.models = models; }

        public <T> void register(StandaloneModelKey<T> key, SimpleUnbakedStandaloneModel<T> model) { models.register(key, model); }
    }
}
