package com.raldelor.ui;

/** A vanilla armour box fitted over a cube of the monkey: blockMatrix takes the part's space (blocks) to the player model's. */
record ArmorHeadFit(float[] blockMatrix) {
    /** The box (centre and size in pixels, from the part's pivot) stretched over the cube whose matrix is world. */
    static ArmorHeadFit box(double[] world, PlayerModelFit fit, double[] centre, double[] size) {
        return new ArmorHeadFit(blocks(world, fit, centre, size));
    }

    /**
     * fit · world · (part pixels, mirrored as the fit mirrors, less centre, over scale), as the column-major float[16]
     * JOML takes: a point of the part at centre lands on world's origin.
     */
    static float[] blocks(double[] world, PlayerModelFit fit, double[] centre, double[] scale) {
        double[] toModel = new double[16], fromPart = new double[16];
        for (int axis = 0; axis < 3; axis++) {
            toModel[axis * 5] = -fit.axisScale(axis);
            fromPart[axis * 5] = -16 / scale[axis];
            fromPart[axis * 4 + 3] = centre[axis] / scale[axis];
        }
        toModel[3] = fit.centerX() * fit.unitsToModelX();
        toModel[7] = fit.modelOriginY() + fit.footY() * fit.unitsToModel();
        toModel[11] = fit.centerZ() * fit.unitsToModelZ();
        toModel[15] = fromPart[15] = 1;
        double[] matrix = WardrobeMesh.multiply(toModel, WardrobeMesh.multiply(world, fromPart));
        float[] columns = new float[16];
        for (int i = 0; i < 16; i++) columns[i % 4 * 4 + i / 4] = (float) matrix[i];
        return columns;
    }
}
