// Stand-in for Minecraft's EntityRendererProvider: builds an entity renderer from the client's resources.
package net.minecraft.client.renderer.entity;

import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        /** Every layer the code names is a humanoid's: a root with the six parts, without boxes. */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            Map<String, ModelPart> parts = new java.util.HashMap<>();
            for (String name : List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg")) parts.put(name, new ModelPart(List.of(), Map.of()));
            return new ModelPart(List.of(), parts);
        }
    }
}
