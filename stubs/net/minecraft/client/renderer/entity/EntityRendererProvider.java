// Stand-in for Minecraft's EntityRendererProvider: builds an entity renderer from the client's resources.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(layer); }
    }
}
