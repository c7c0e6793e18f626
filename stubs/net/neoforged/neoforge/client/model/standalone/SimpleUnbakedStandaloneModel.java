// Stand-in for NeoForge's SimpleUnbakedStandaloneModel: a model file baked into whatever the mod makes of it.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.resources.Identifier;

public class SimpleUnbakedStandaloneModel<T> {
    private final Identifier modelId;
    private final Bakery<T> bakery;

    @FunctionalInterface
    public interface Bakery<T> {
        T bake(ResolvedModel model, ModelBaker baker, StandaloneModelKey<T> key);
    }

    public SimpleUnbakedStandaloneModel(Identifier modelId, Bakery<T> bakery) {
        this.modelId = modelId;
        this.bakery = bakery;
    }

    /** Launcher only (the model bake): an absent model file bakes as the missing model. */
    public T bake(ModelBaker baker, StandaloneModelKey<T> key) {
        ResolvedModel model = baker.model(modelId);
        return bakery.bake(model == null ? baker.missingModel() : model, baker, key);
    }
}
