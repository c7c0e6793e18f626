// Stand-in for Minecraft's EntityRendererProvider: builds an entity renderer from the client's resources.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        /**
         * The elytra layer: two wings; every other layer the code names is a humanoid's: a root with the six parts,
         * the armour layers' boxes grown by half a pixel (inner, legs) or one (outer).
         */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            Map<String, ModelPart> parts = new HashMap<>();
            if (layer.equals(ModelLayers.ELYTRA)) {
                float tilt = (float) Math.toRadians(15);
                parts.put("left_wing", part(PartPose.offsetAndRotation(5, 0, 0, tilt, 0, -tilt), -10, 0, 0, 10, 20, 2, 1));
                parts.put("right_wing", part(PartPose.offsetAndRotation(-5, 0, 0, tilt, 0, tilt), 0, 0, 0, 10, 20, 2, 1));
            } else {
                float grow = layer.equals(ModelLayers.PLAYER_INNER_ARMOR) ? 0.5F : layer.equals(ModelLayers.PLAYER_OUTER_ARMOR) ? 1 : 0;
                parts.put("head", part(PartPose.ZERO, -4, -8, -4, 8, 8, 8, grow));
                parts.put("body", part(PartPose.ZERO, -4, 0, -2, 8, 12, 4, grow));
                parts.put("right_arm", part(PartPose.offset(-5, 2, 0), -3, -2, -2, 4, 12, 4, grow));
                parts.put("left_arm", part(PartPose.offset(5, 2, 0), -1, -2, -2, 4, 12, 4, grow));
                parts.put("right_leg", part(PartPose.offset(-1.9F, 12, 0), -2, 0, -2, 4, 12, 4, grow));
                parts.put("left_leg", part(PartPose.offset(1.9F, 12, 0), -2, 0, -2, 4, 12, 4, grow));
            }
            return new ModelPart(List.of(), parts);
        }

        /** One box from (x, y, z) of this size (pixels), grown on every side. */
        private static ModelPart part(PartPose pose, float x, float y, float z, float width, float height, float depth, float grow) {
            ModelPart part = new ModelPart(List.of(new ModelPart.Cube(x - grow, y - grow, z - grow, x + width + grow, y + height + grow, z + depth + grow)), Map.of());
            part.setInitialPose(pose);
            return part;
        }
    }
}
