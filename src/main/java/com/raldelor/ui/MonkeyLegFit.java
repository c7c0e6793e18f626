/*
 * Fits leg armour by gathering one side's visible thigh, calf and foot cubes, posing every corner
 * into model space and taking the axis-aligned box around them. That box becomes a matrix over
 * which ArmorHeadFit.box stretches the vanilla 4 by 12 by 4 leg box, measured from its middle at
 * (0, 6, 0).
 */
package com.raldelor.ui;

import java.util.Map;

/** Fits a vanilla leg's armour (box (-2, 0, -2) to (2, 12, 2)) over the posed box around a monkey's thigh, calf and foot. */
final class MonkeyLegFit {
    private MonkeyLegFit() {}

    static LegArmorFit from(WardrobeModel model, PlayerModelFit fit, Map<String, double[]> pose, boolean left) {
        double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY}, max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (WardrobeModel.Cube cube : model.cubes) {
            // String.matches needs the whole id to match, so "thigh_left" passes and
            // "thigh_left_2" is skipped.
            if (!cube.visible || !cube.id.matches("(thigh|calf|foot)_" + (left ? "left" : "right"))) continue;
            double[] world = WardrobeMesh.multiply(pose.get(cube.bone), WardrobeMesh.matrix(cube.offset, cube.rotation, cube.size));
            for (double[][] quad : WardrobeMesh.localQuads())
                for (double[] corner : quad) {
                    double[] point = WardrobeMesh.point(world, corner);
                    for (int axis = 0; axis < 3; axis++) { min[axis] = Math.min(min[axis], point[axis]); max[axis] = Math.max(max[axis], point[axis]); }
                }
        }
        // With no matching cube, min stays at positive infinity and max at negative infinity, so
        // the test fails and this throws; a box of zero height is rejected too.
        if (!(max[1] > min[1])) throw new IllegalArgumentException("No " + (left ? "left" : "right") + " leg");
        double[] centre = new double[3], size = new double[3];
        for (int axis = 0; axis < 3; axis++) { centre[axis] = (min[axis] + max[axis]) / 2; size[axis] = max[axis] - min[axis]; }
        // The box's matrix has no rotation, so the armour stays axis-aligned around the posed leg.
        return new LegArmorFit(ArmorHeadFit.box(WardrobeMesh.matrix(centre, new double[3], size), fit, new double[] {0, 6, 0}, new double[] {4, 12, 4}).blockMatrix());
    }
}
