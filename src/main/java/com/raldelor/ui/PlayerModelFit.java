/*
 * Fits a measured wardrobe body into the player model's space. from measures the posed model's
 * foot, crown and horizontal centre and derives one scale that maps the neutral height onto a
 * fixed height; x, y and z then map Blockbench coordinates using that centre, scale and a vertical
 * origin. Crouched fits keep the neutral scale and centre but use crouched bounds and a lowered
 * origin, and mounted fits move the origin to follow the hip height. The canonical constructor
 * ensures every instance has finite bounds, a crown above the foot and positive scales.
 */
package com.raldelor.ui;

import java.util.HashSet;
import java.util.Set;

public record PlayerModelFit(double footY, double crownY, double unitsToModel,
        double unitsToModelX, double unitsToModelZ, double centerX,
        double centerZ, double modelOriginY) {
    public static final double NATIVE_MODEL_ORIGIN_Y = 1.501D;
    public static final double NATIVE_RENDER_SCALE = 0.9375D;
    public static final double BODY_HEIGHT = 2.0D;
    /**
     * Works out to -2 / 16 = -0.125.
     */
    public static final double CROUCH_RENDER_OFFSET = -BODY_HEIGHT / 16.0D;

    // Cubes whose vertices define the measured body bounds.
    static final Set<String> STRUCTURAL = Set.of("head_main", "torso_main",
            "arm_left_cube", "hand_left_paw", "arm_right_cube", "hand_right_paw",
            "thigh_left", "calf_left", "foot_left", "thigh_right", "calf_right",
            "foot_right");

    /**
     * Same scale on all three axes, no horizontal centring and the native origin.
     */
    public PlayerModelFit(double footY, double crownY, double unitsToModel) {
        this(footY, crownY, unitsToModel, unitsToModel, unitsToModel, 0.0D, 0.0D);
    }

    public PlayerModelFit(double footY, double crownY, double unitsToModel,
            double unitsToModelX, double unitsToModelZ, double centerX,
            double centerZ) {
        this(footY, crownY, unitsToModel, unitsToModelX, unitsToModelZ,
                centerX, centerZ, NATIVE_MODEL_ORIGIN_Y);
    }

    public PlayerModelFit(double footY, double crownY, double unitsToModel,
            double unitsToModelX, double unitsToModelZ, double centerX,
            double centerZ, double modelOriginY) {
        // NaN fails isFinite, so it is rejected here along with infinities and a crown at or below
        // the foot.
        if (!Double.isFinite(footY) || !Double.isFinite(crownY) || crownY <= footY
                || !Double.isFinite(centerX) || !Double.isFinite(centerZ)
                || !Double.isFinite(modelOriginY))
            throw new IllegalArgumentException("Invalid player fit bounds");
        // Each axis scale must be finite and above zero, which normal relies on when it divides by
        // these scales.
        for (double scale : new double[] {unitsToModelX, unitsToModel, unitsToModelZ})
            if (!Double.isFinite(scale) || scale <= 0.0D)
                throw new IllegalArgumentException("Invalid player fit scale");
        this.footY = footY; this.crownY = crownY; this.unitsToModel = unitsToModel;
        this.unitsToModelX = unitsToModelX; this.unitsToModelZ = unitsToModelZ;
        this.centerX = centerX; this.centerZ = centerZ; this.modelOriginY = modelOriginY;
    }

    public static PlayerModelFit from(WardrobeModel model, WardrobeSettings settings) {
        return from(model, settings, false);
    }

    public static PlayerModelFit from(WardrobeModel model, WardrobeSettings settings, boolean crouching) {
        Bounds neutral = measure(model, settings, false);
        // Scale always comes from the neutral pose, so crouching does not rescale; a neutral
        // height of 32 units gives 2.1333 / 32, about 0.0667 per unit.
        double uniformScale = 2.1333333333333333D / (neutral.crownY - neutral.footY);
        Bounds measured = crouching ? measure(model, settings, true) : neutral;
        // A crouched fit uses the crouched foot and crown but keeps the neutral centre, and lowers
        // the origin by 0.1333.
        double crouchOffset = crouching ? -0.13333333333333333D : 0.0D;
        return new PlayerModelFit(measured.footY, measured.crownY, uniformScale,
                uniformScale, uniformScale, neutral.centerX, neutral.centerZ,
                NATIVE_MODEL_ORIGIN_Y + crouchOffset);
    }

    static PlayerModelFit mounted(WardrobeModel model, WardrobeSettings settings) {
        PlayerModelFit standing = from(model, settings, false);
        // Both leg pivots must sit at the same height to derive the seated origin.
        var probe = settings.withAnimation(WardrobeSettings.Animation.pose).withReducedMotion(true);
        var matrices = WardrobeMesh.boneTransforms(model, probe, 0.0D,
                MonkeyBodyPose.apply(model, WardrobeAnimation.sample(probe, 0.0D), false, false));
        // Index 7 of each leg's 4x4 transform is the second row's last entry in row-major order,
        // read as the leg pivot's height.
        double left = matrices.get("leg_left")[7], right = matrices.get("leg_right")[7];
        if (!Double.isFinite(left) || Math.abs(left - right) > 1.0e-9D)
            throw new IllegalArgumentException("Unsupported mounted hip alignment");
        // The seated origin is 0.75 plus the hip height above the foot in model units; a hip 12
        // units above footY with scale 0.0667 gives 0.75 + 0.8 = 1.55.
        return new PlayerModelFit(standing.footY(), standing.crownY(), standing.unitsToModel(),
                standing.unitsToModelX(), standing.unitsToModelZ(), standing.centerX(),
                standing.centerZ(), 0.75D + (left - standing.footY()) * standing.unitsToModel());
    }

    private record Bounds(double footY, double crownY, double centerX, double centerZ) {}

    /**
     * Measuring at time 0 with reduced motion in the fixed pose keeps the bounds independent of
     * animation time.
     */
    private static Bounds measure(WardrobeModel model, WardrobeSettings settings, boolean crouching) {
        var fixed = settings.withAnimation(WardrobeSettings.Animation.pose).withReducedMotion(true);
        var faces = WardrobeMesh.faces(model, fixed, 0.0D,
                MonkeyBodyPose.apply(model, WardrobeAnimation.sample(fixed, 0.0D), crouching));
        double minimumY = Double.POSITIVE_INFINITY, maximumY = Double.NEGATIVE_INFINITY;
        double minimumX = Double.POSITIVE_INFINITY, maximumX = Double.NEGATIVE_INFINITY;
        double minimumZ = Double.POSITIVE_INFINITY, maximumZ = Double.NEGATIVE_INFINITY;
        Set<String> present = new HashSet<>();
        for (var face : faces) {
            // The foot comes only from the two foot cubes and the crown only from head_main, while
            // the x and z spans cover every structural cube present, hands included.
            if (face.cube().equals("foot_left") || face.cube().equals("foot_right")) for (var vertex : face.vertices()) minimumY = Math.min(minimumY, vertex[1]);
            if (face.cube().equals("head_main")) for (var vertex : face.vertices()) maximumY = Math.max(maximumY, vertex[1]);
            if (STRUCTURAL.contains(face.cube())) {
                present.add(face.cube());
                for (var vertex : face.vertices()) {
                    minimumX = Math.min(minimumX, vertex[0]); maximumX = Math.max(maximumX, vertex[0]);
                    minimumZ = Math.min(minimumZ, vertex[2]); maximumZ = Math.max(maximumZ, vertex[2]);
                }
            }
        }
        // Hands are optional; every other structural cube must be present.
        var requiredCubes = new HashSet<>(STRUCTURAL);
        requiredCubes.remove("hand_left_paw"); requiredCubes.remove("hand_right_paw");
        // Written as !(max > min) so that a NaN span, or bounds still at their infinite start
        // values, also fails.
        if (!present.containsAll(requiredCubes) || !(maximumX > minimumX) || !(maximumZ > minimumZ))
            throw new IllegalArgumentException("Missing or degenerate structural body");
        if (!Double.isFinite(minimumY) || !Double.isFinite(maximumY) || maximumY <= minimumY)
            throw new IllegalArgumentException("Invalid structural height");
        // The centres are midpoints of the spans; x from -4 to 6 gives a centre of 1.
        return new Bounds(minimumY, maximumY, (minimumX + maximumX) / 2.0D, (minimumZ + maximumZ) / 2.0D);
    }

    public double axisScale(int axis) {
        // Axis 0, 1 and 2 select the X, Y and Z scale; any other index throws.
        return switch (axis) { case 0 -> unitsToModelX; case 1 -> unitsToModel; case 2 -> unitsToModelZ; default -> throw new IllegalArgumentException("Unknown axis"); };
    }

    public float x(double blockbenchX) {
        // Mirrors about the centre: with centre 0 and scale 0.0667, a point at x = 1 maps to about
        // -0.0667.
        return (float) (-(blockbenchX - centerX) * unitsToModelX);
    }

    public float y(double blockbenchY) {
        // The foot maps onto the origin and higher points get smaller values: with footY 0, scale
        // 0.0667 and origin 1.501, a crown at 32 maps to about -0.632.
        return (float) (modelOriginY - (blockbenchY - footY) * unitsToModel);
    }

    public float z(double blockbenchZ) {
        return (float) (-(blockbenchZ - centerZ) * unitsToModelZ);
    }

    // Limb offsets are scaled and mirrored without centring or the model origin.
    public float armX(double offset) { return (float) (-offset * unitsToModelX); }
    public float armY(double offset) { return (float) (-offset * unitsToModel); }
    public float armZ(double offset) { return (float) (-offset * unitsToModelZ); }

    /**
     * Dividing by each scale, rather than multiplying, keeps normals perpendicular when the axes
     * are scaled unevenly. The result has unit length, and a zero or non-finite length throws.
     * Callers pass a face's edge cross product, which points into the cube; x, y and z mirror all
     * three axes, which turns it outward, so it is not negated here.
     */
    public float[] normal(double x, double y, double z) {
        double fittedX = x / unitsToModelX;
        double fittedY = y / unitsToModel;
        double fittedZ = z / unitsToModelZ;
        // With every scale at 0.5, an input of (0, 0, 2) becomes (0, 0, 4), has length 4 and
        // normalises to (0, 0, 1).
        double length = Math.sqrt(fittedX * fittedX + fittedY * fittedY + fittedZ * fittedZ);
        if (!Double.isFinite(length) || length <= 0.0D) throw new IllegalArgumentException("Invalid fitted normal");
        return new float[] {(float) (fittedX / length), (float) (fittedY / length), (float) (fittedZ / length)};
    }

}
