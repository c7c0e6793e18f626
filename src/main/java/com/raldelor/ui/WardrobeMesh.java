package com.raldelor.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The posed geometry of a wardrobe model. Matrices are row-major 4×4 double[16] (index 7 is the Y translation); a
 * cube's matrix takes the unit cube centred at 0 to its box in its bone's space, a bone's to model space.
 */
final class WardrobeMesh {
    /** One face of a cube in model space: face 0 to 5 as in the atlas, corners top-left, top-right, bottom-right, bottom-left. */
    record Face(String cube, int face, double[][] vertices) {}

    /** Per face: its outward axis, then the axes to its right and up as seen from outside. */
    private static final double[][][] AXES = {
        {{1, 0, 0}, {0, 0, -1}, {0, 1, 0}}, {{-1, 0, 0}, {0, 0, 1}, {0, 1, 0}},
        {{0, 1, 0}, {1, 0, 0}, {0, 0, -1}}, {{0, -1, 0}, {1, 0, 0}, {0, 0, 1}},
        {{0, 0, 1}, {1, 0, 0}, {0, 1, 0}}, {{0, 0, -1}, {-1, 0, 0}, {0, 1, 0}}};
    private static final double[][][] QUADS = new double[6][4][3];
    private static final double[] ZERO = {0, 0, 0}, ONE = {1, 1, 1};

    static {
        double[][] corners = {{-1, 1}, {1, 1}, {1, -1}, {-1, -1}};
        for (int face = 0; face < 6; face++)
            for (int corner = 0; corner < 4; corner++)
                for (int axis = 0; axis < 3; axis++)
                    QUADS[face][corner][axis] = 0.5 * (AXES[face][0][axis] + corners[corner][0] * AXES[face][1][axis] + corners[corner][1] * AXES[face][2][axis]);
    }

    private WardrobeMesh() {}

    /** The unit cube's faces, [face][corner][axis]. */
    static double[][][] localQuads() { return QUADS; }

    static double[] multiply(double[] a, double[] b) {
        double[] product = new double[16];
        for (int row = 0; row < 4; row++)
            for (int column = 0; column < 4; column++)
                for (int k = 0; k < 4; k++) product[row * 4 + column] += a[row * 4 + k] * b[k * 4 + column];
        return product;
    }

    /** Translation · Rx · Ry · Rz (degrees) · scale. */
    static double[] matrix(double[] offset, double[] rotation, double[] size) {
        double[] matrix = {size[0], 0, 0, 0, 0, size[1], 0, 0, 0, 0, size[2], 0, 0, 0, 0, 1};
        for (int axis = 2; axis >= 0; axis--) {
            double sin = Math.sin(Math.toRadians(rotation[axis])), cos = Math.cos(Math.toRadians(rotation[axis]));
            int a = (axis + 1) % 3, b = (axis + 2) % 3;
            double[] turn = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
            turn[a * 5] = cos; turn[a * 4 + b] = -sin; turn[b * 4 + a] = sin; turn[b * 5] = cos;
            matrix = multiply(turn, matrix);
        }
        for (int axis = 0; axis < 3; axis++) matrix[axis * 4 + 3] = offset[axis];
        return matrix;
    }

    static double[] point(double[] matrix, double[] point) {
        double[] result = new double[3];
        for (int row = 0; row < 3; row++) result[row] = matrix[row * 4] * point[0] + matrix[row * 4 + 1] * point[1] + matrix[row * 4 + 2] * point[2] + matrix[row * 4 + 3];
        return result;
    }

    /** Each bone's matrix, parents first, posed by the sampled animation with the overrides put over it. */
    static Map<String, double[]> boneTransforms(WardrobeModel model, WardrobeSettings settings, double seconds, Map<WardrobeAnimation.Channel, Double> overrides) {
        Map<WardrobeAnimation.Channel, Double> pose = new HashMap<>(WardrobeAnimation.sample(settings, seconds));
        pose.putAll(overrides);
        Map<String, double[]> transforms = new HashMap<>(), pivots = new HashMap<>();
        for (WardrobeModel.Bone bone : model.definition.bones()) {
            double[] parent = bone.parent() == null ? ZERO : pivots.get(bone.parent()), rotation = new double[3], scale = new double[3], offset = new double[3];
            for (int axis = 0; axis < 3; axis++) {
                rotation[axis] = pose.getOrDefault(new WardrobeAnimation.Channel(bone.name(), "r" + "xyz".charAt(axis)), bone.rotation()[axis]);
                scale[axis] = pose.getOrDefault(new WardrobeAnimation.Channel(bone.name(), "s" + "xyz".charAt(axis)), 1.0);
                offset[axis] = bone.pivot()[axis] - parent[axis];
            }
            double[] local = matrix(offset, rotation, scale);
            pivots.put(bone.name(), bone.pivot());
            transforms.put(bone.name(), bone.parent() == null ? local : multiply(transforms.get(bone.parent()), local));
        }
        return transforms;
    }

    /** The faces of the visible cubes, posed, in model space. */
    static List<Face> faces(WardrobeModel model, WardrobeSettings settings, double seconds, Map<WardrobeAnimation.Channel, Double> overrides) {
        Map<String, double[]> bones = boneTransforms(model, settings, seconds, overrides);
        List<Face> faces = new ArrayList<>();
        for (WardrobeModel.Cube cube : model.cubes) {
            if (!cube.visible) continue;
            double[] world = multiply(bones.get(cube.bone), matrix(cube.offset, cube.rotation, cube.size));
            for (int face = 0; face < 6; face++) {
                double[][] vertices = new double[4][];
                for (int corner = 0; corner < 4; corner++) vertices[corner] = point(world, QUADS[face][corner]);
                faces.add(new Face(cube.id, face, vertices));
            }
        }
        return faces;
    }

    /** As faces, without the faces whose pixels are all transparent: nothing of them would show on a player. */
    static List<Face> playerFaces(WardrobeModel model, WardrobeSettings settings, double seconds, Map<WardrobeAnimation.Channel, Double> overrides) {
        Map<String, int[][]> pixels = new HashMap<>();
        for (WardrobeModel.Cube cube : model.cubes) pixels.put(cube.id, cube.pixels);
        return faces(model, settings, seconds, overrides).stream()
                .filter(face -> Arrays.stream(pixels.get(face.cube())[face.face()]).anyMatch(argb -> argb >>> 24 != 0)).toList();
    }

    /**
     * Draws the posed model into a width×height ARGB image (row-major; transparent background): turned by yaw degrees
     * and tilted 15 degrees towards the viewer, fitted to 90% of the image, nearest face first, each face shaded by how
     * squarely it faces the viewer. Each face is sampled at twice the image's resolution; transparent pixels show what
     * is behind them.
     */
    static int[] renderStudio(WardrobeModel model, WardrobeSettings settings, double seconds, int width, int height, double yaw) {
        int[] image = new int[width * height];
        double[] depth = new double[width * height];
        Arrays.fill(depth, Double.NEGATIVE_INFINITY);
        double[] view = matrix(ZERO, new double[] {15, yaw, 0}, ONE), low = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY}, high = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        List<Face> faces = faces(model, settings, seconds, Map.of());
        List<double[][]> turned = new ArrayList<>();
        for (Face face : faces) {
            double[][] corners = new double[4][];
            for (int corner = 0; corner < 4; corner++) {
                corners[corner] = point(view, face.vertices()[corner]);
                for (int axis = 0; axis < 2; axis++) { low[axis] = Math.min(low[axis], corners[corner][axis]); high[axis] = Math.max(high[axis], corners[corner][axis]); }
            }
            turned.add(corners);
        }
        double scale = 0.9 * Math.min(width, height) / Math.max(1e-9, Math.max(high[0] - low[0], high[1] - low[1]));
        Map<String, int[][]> pixels = new HashMap<>();
        for (WardrobeModel.Cube cube : model.cubes) pixels.put(cube.id, cube.pixels);
        for (int index = 0; index < faces.size(); index++) {
            double[][] c = turned.get(index);
            double[] across = new double[3], down = new double[3];
            for (int axis = 0; axis < 3; axis++) { across[axis] = c[1][axis] - c[0][axis]; down[axis] = c[3][axis] - c[0][axis]; }
            double nx = across[1] * down[2] - across[2] * down[1], ny = across[2] * down[0] - across[0] * down[2], nz = across[0] * down[1] - across[1] * down[0];
            double area = Math.sqrt(nx * nx + ny * ny + nz * nz), light = area < 1e-12 ? 1 : 0.55 + 0.45 * Math.abs(nz) / area;
            int steps = 2 * (int) Math.ceil(scale * Math.max(Math.hypot(across[0], across[1]), Math.hypot(down[0], down[1]))) + 1;
            int[] face = pixels.get(faces.get(index).cube())[faces.get(index).face()];
            for (int i = 0; i < steps; i++)
                for (int j = 0; j < steps; j++) {
                    double a = (i + 0.5) / steps, b = (j + 0.5) / steps;
                    int argb = face[(int) (b * 32) * 32 + (int) (a * 32)];
                    int x = (int) Math.floor(width / 2.0 + (c[0][0] + a * across[0] + b * down[0] - (low[0] + high[0]) / 2) * scale);
                    int y = (int) Math.floor(height / 2.0 - (c[0][1] + a * across[1] + b * down[1] - (low[1] + high[1]) / 2) * scale);
                    double z = c[0][2] + a * across[2] + b * down[2];
                    if (argb >>> 24 == 0 || x < 0 || y < 0 || x >= width || y >= height || z <= depth[y * width + x]) continue;
                    depth[y * width + x] = z;
                    image[y * width + x] = argb & 0xFF000000 | (int) ((argb >> 16 & 0xFF) * light) << 16 | (int) ((argb >> 8 & 0xFF) * light) << 8 | (int) ((argb & 0xFF) * light);
                }
        }
        return image;
    }
}
