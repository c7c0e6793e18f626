package com.raldelor.ui;

import java.util.Map;

/**
 * Where a held item goes: the vanilla arm's item point (pixels (∓1, 10, -2) from the shoulder) put at the centre of the
 * paw (or, without one, the arm cube), turned with it, at vanilla size. matrix is column-major.
 */
record PawItemFit(float[] matrix) {
    static PawItemFit from(WardrobeModel model, PlayerModelFit fit, Map<String, double[]> pose, boolean left) {
        String side = left ? "left" : "right";
        WardrobeModel.Cube paw = model.cubes.stream().filter(cube -> cube.visible && cube.id.equals("hand_" + side + "_paw")).findFirst()
                .orElseGet(() -> model.cubes.stream().filter(cube -> cube.visible && cube.id.equals("arm_" + side + "_cube")).findFirst().orElseThrow());
        double[] world = WardrobeMesh.multiply(pose.get(paw.bone), WardrobeMesh.matrix(paw.offset, paw.rotation, new double[] {1, 1, 1}));
        double[] scale = {16 * fit.unitsToModelX(), 16 * fit.unitsToModel(), 16 * fit.unitsToModelZ()};
        return new PawItemFit(ArmorHeadFit.blocks(world, fit, new double[] {left ? 1 : -1, 10, -2}, scale));
    }
}
