package com.raldelor.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A BlockMonkey: bones (a tree; each pivot in model units, Y up, and a rest rotation in degrees, composed X·Y·Z) and the
 * cubes on them, each with six 32×32 ARGB faces (+X, -X, +Y, -Y, +Z, -Z; row-major). Every catalogue style shares the
 * model in assets/primalrealms_ui/wardrobe/blockmonkey.json, whose cubes give a plain fill colour; an export holds the
 * same JSON with the faces in an atlas (WardrobeExport).
 */
public final class WardrobeModel {
    public record Bone(String name, String parent, double[] pivot, double[] rotation) {}

    public record Definition(Bone[] bones) {}

    /**
     * A cube: offset is its centre from its bone's pivot, rotated (degrees) about that centre, size in model units. A
     * feature (a wardrobe setting or an expression, lower case) shows the cube only while the settings have it.
     */
    public static final class Cube {
        public String id, bone, feature;
        public boolean visible;
        public double[] offset, rotation, size;
        public int[][] pixels;

        private Cube copy(String newId) {
            Cube copy = new Cube();
            copy.id = newId; copy.bone = bone; copy.feature = feature; copy.visible = visible;
            copy.offset = offset.clone(); copy.rotation = rotation.clone(); copy.size = size.clone();
            copy.pixels = new int[6][];
            for (int face = 0; face < 6; face++) copy.pixels[face] = pixels[face].clone();
            return copy;
        }
    }

    public final Definition definition;
    public final List<Cube> cubes;

    private WardrobeModel(Definition definition, List<Cube> cubes) {
        this.definition = definition;
        this.cubes = cubes;
    }

    /** The shipped model for a catalogue style, its feature cubes shown as the settings say. */
    public static WardrobeModel load(WardrobeSettings settings) throws IOException {
        if (!WardrobeSettings.STYLE_ORDER.contains(settings.styleId())) throw new IllegalArgumentException("Unknown style " + settings.styleId());
        try (InputStream in = WardrobeModel.class.getResourceAsStream("/assets/primalrealms_ui/wardrobe/blockmonkey.json")) {
            if (in == null) throw new FileNotFoundException("wardrobe/blockmonkey.json");
            WardrobeModel model = parse(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject(), null);
            for (Cube cube : model.cubes) cube.visible = shows(cube.feature, settings);
            return model;
        }
    }

    private static boolean shows(String feature, WardrobeSettings settings) {
        return feature == null || switch (feature) {
            case "lashes" -> settings.lashes();
            case "bow" -> settings.bow();
            case "glint" -> settings.glint();
            case "blush" -> settings.blush();
            case "historical" -> settings.historical();
            default -> !settings.historical() && feature.equals(settings.expression().name().toLowerCase(Locale.ROOT));
        };
    }

    /**
     * Reads the model JSON. Bones come after their parents and cubes name a bone; ids are unique; 1 to 128 cubes. The
     * faces come from the atlas (cube i in the 32-pixel row i, face f in the column f) or else from each cube's fill.
     */
    static WardrobeModel parse(JsonObject json, BufferedImage atlas) {
        List<Bone> bones = new ArrayList<>();
        Set<String> names = new HashSet<>(), ids = new HashSet<>();
        for (JsonElement element : json.getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            String parent = bone.has("parent") ? bone.get("parent").getAsString() : null;
            if (parent != null && !names.contains(parent) || !names.add(bone.get("name").getAsString()))
                throw new IllegalArgumentException("Bone out of order or repeated: " + bone.get("name"));
            bones.add(new Bone(bone.get("name").getAsString(), parent, vector(bone, "pivot"), vector(bone, "rotation")));
        }
        List<Cube> cubes = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("cubes")) {
            JsonObject source = element.getAsJsonObject();
            Cube cube = new Cube();
            cube.id = source.get("id").getAsString();
            cube.bone = source.get("bone").getAsString();
            if (!names.contains(cube.bone) || !ids.add(cube.id)) throw new IllegalArgumentException("Cube on no bone or repeated: " + cube.id);
            cube.feature = source.has("feature") ? source.get("feature").getAsString() : null;
            cube.visible = !source.has("visible") || source.get("visible").getAsBoolean();
            cube.offset = vector(source, "offset"); cube.rotation = vector(source, "rotation"); cube.size = vector(source, "size");
            int fill = source.has("fill") ? Integer.parseUnsignedInt(source.get("fill").getAsString(), 16) : 0;
            cube.pixels = new int[6][1024];
            for (int face = 0; face < 6; face++)
                for (int i = 0; i < 1024; i++) cube.pixels[face][i] = atlas == null ? fill : atlas.getRGB(face * 32 + i % 32, cubes.size() * 32 + i / 32);
            cubes.add(cube);
        }
        if (cubes.isEmpty() || cubes.size() > 128) throw new IllegalArgumentException("A model has 1 to 128 cubes");
        return new WardrobeModel(new Definition(bones.toArray(Bone[]::new)), cubes);
    }

    private static double[] vector(JsonObject json, String key) {
        JsonArray array = json.getAsJsonArray(key);
        if (array.size() != 3) throw new IllegalArgumentException(key + " needs 3 numbers");
        double[] vector = new double[3];
        for (int axis = 0; axis < 3; axis++) vector[axis] = array.get(axis).getAsDouble();
        return vector;
    }

    /** The model JSON without faces (they go to the atlas). */
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        JsonArray bones = new JsonArray(), cubeArray = new JsonArray();
        for (Bone bone : definition.bones()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", bone.name());
            if (bone.parent() != null) entry.addProperty("parent", bone.parent());
            entry.add("pivot", array(bone.pivot()));
            entry.add("rotation", array(bone.rotation()));
            bones.add(entry);
        }
        for (Cube cube : cubes) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", cube.id);
            entry.addProperty("bone", cube.bone);
            if (cube.feature != null) entry.addProperty("feature", cube.feature);
            entry.addProperty("visible", cube.visible);
            entry.add("offset", array(cube.offset)); entry.add("rotation", array(cube.rotation)); entry.add("size", array(cube.size));
            cubeArray.add(entry);
        }
        json.add("bones", bones);
        json.add("cubes", cubeArray);
        return json;
    }

    private static JsonArray array(double[] values) {
        JsonArray array = new JsonArray();
        for (double value : values) array.add(value);
        return array;
    }

    /** Appends a copy of the cube at index, under a new id (<id>_copy, _copy2, …), and returns it. */
    Cube copyCube(int index) {
        Cube source = cubes.get(index);
        Set<String> taken = new HashSet<>();
        for (Cube cube : cubes) taken.add(cube.id);
        String id = source.id + "_copy";
        for (int n = 2; taken.contains(id); n++) id = source.id + "_copy" + n;
        Cube copy = source.copy(id);
        cubes.add(copy);
        return copy;
    }
}
