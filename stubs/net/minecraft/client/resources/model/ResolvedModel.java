// Stand-in for Minecraft's ResolvedModel: a block model file (no parents): texture slots ("#name" refers to another
// slot), ambient occlusion, NeoForge's "render_type" (solid, cutout or translucent) and cuboid elements baked to quads.
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import org.joml.Vector3f;

/**
 * Bakes faces with every UV set to zero and no face, element or model rotation, unlike the game,
 * which maps each face onto its part of the sprite and rotates it as the model and block state
 * say.
 */
public final class ResolvedModel {
    /** Each face's corners: per vertex, whether x, y and z take the element's "to" (1) or "from" (0), in Direction order. */
    private static final String[] CORNERS = {"001000100101", "010011111110", "110100000010", "011001101111", "010000001011", "111101100110"};
    private final JsonObject json;

    public ResolvedModel(JsonObject json) { this.json = json; }

    public Map<String, String> getTopTextureSlots() {
        Map<String, String> slots = new LinkedHashMap<>();
        if (json.has("textures")) json.getAsJsonObject("textures").entrySet().forEach(slot -> slots.put(slot.getKey(), slot.getValue().getAsString()));
        return slots;
    }

    public boolean getTopAmbientOcclusion() { return !json.has("ambientocclusion") || json.get("ambientocclusion").getAsBoolean(); }

    /**
     * The rotation argument is ignored here, whereas the game turns the baked faces by it.
     */
    public QuadCollection bakeTopGeometry(Map<String, String> slots, ModelBaker baker, BlockModelRotation rotation) {
        ChunkSectionLayer layer = json.has("render_type")
                ? ChunkSectionLayer.valueOf(Identifier.parse(json.get("render_type").getAsString()).getPath().toUpperCase(Locale.ROOT)) : ChunkSectionLayer.SOLID;
        List<BakedQuad> quads = new ArrayList<>();
        for (JsonElement entry : json.has("elements") ? json.getAsJsonArray("elements") : new com.google.gson.JsonArray()) {
            JsonObject element = entry.getAsJsonObject();
            float[][] box = {corner(element, "from"), corner(element, "to")};
            boolean shade = !element.has("shade") || element.get("shade").getAsBoolean();
            for (var face : element.getAsJsonObject("faces").entrySet()) {
                Direction direction = Direction.valueOf(face.getKey().toUpperCase(Locale.ROOT));
                String corners = CORNERS[direction.ordinal()];
                Vector3f[] at = new Vector3f[4];
                for (int v = 0; v < 4; v++)
                    at[v] = new Vector3f(box[corners.charAt(v * 3) - '0'][0], box[corners.charAt(v * 3 + 1) - '0'][1], box[corners.charAt(v * 3 + 2) - '0'][2]);
                BakedQuad.MaterialInfo material = new BakedQuad.MaterialInfo(baker.sprite(texture(slots, face.getValue().getAsJsonObject().get("texture").getAsString())), layer, shade);
                quads.add(new BakedQuad(at[0], at[1], at[2], at[3], 0, 0, 0, 0, direction, material, 0, -1));
            }
        }
        return new QuadCollection(quads);
    }

    /** Launcher only: the model as a block-state model's part. */
    public BlockStateModelPart bakePart(ModelBaker baker) {
        Map<String, String> slots = getTopTextureSlots();
        List<BakedQuad> quads = bakeTopGeometry(slots, baker, BlockModelRotation.IDENTITY).getAll();
        Material.Baked particle = new Material.Baked(baker.sprite(texture(slots, "#particle")));
        return new BlockStateModelPart() {
            // Every quad is listed only under the null side, since cullface is never read; the
            // game files a face that has a cullface under that side so it can be culled against
            // neighbours.
            @Override public List<BakedQuad> getQuads(net.minecraft.core.Direction side) { return side == null ? quads : List.of(); }
            @Override public Material.Baked particleMaterial() { return particle; }
        };
    }

    private static float[] corner(JsonObject element, String name) {
        var values = element.getAsJsonArray(name);
        return new float[] {values.get(0).getAsFloat() / 16, values.get(1).getAsFloat() / 16, values.get(2).getAsFloat() / 16};
    }

    /** Follows "#slot" references; an unfilled slot is the missing texture. */
    private static Identifier texture(Map<String, String> slots, String reference) {
        for (int depth = 0; reference != null && reference.startsWith("#") && depth < 16; depth++) reference = slots.get(reference.substring(1));
        return reference == null || reference.startsWith("#") ? Identifier.withDefaultNamespace("missingno") : Identifier.parse(reference);
    }
}
