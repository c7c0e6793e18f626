package com.raldelor.ui;

import org.joml.Matrix4f;

/**
 * What the monkey layer sets on a vanilla armour part (ModelPart, through mixin.ModelPartArmorMixin): a transform from
 * the part's own space (blocks) to its model's, used instead of the part's pose until the pose is reset.
 */
public interface ArmorPartTransform {
    void primalrealms$setArmorTransform(Matrix4f transform);

    void primalrealms$setLegFit(LegArmorFit fit);

    /** The part's first box in pixels, its min corner then its max corner, or null when it has none. */
    double[] primalrealms$nativeBox();
}
