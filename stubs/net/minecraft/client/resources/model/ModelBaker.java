// Stand-in for Minecraft's ModelBaker: bakes models read from the resources (assets/<ns>/models/<path>.json) with their
// sprites on the block atlas. A model that is not there is the missing model, a missingno cube.
package net.minecraft.client.resources.model;

import com.google.gson.JsonParser;
import java.io.Reader;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class ModelBaker {
    private static final ResolvedModel MISSING = new ResolvedModel(JsonParser.parseString("{\"textures\": {\"particle\": \"minecraft:missingno\"}, \"elements\": [{\"from\": [0, 0, 0], \"to\": [16, 16, 16], \"faces\": {"
            + "\"down\": {\"texture\": \"#particle\"}, \"up\": {\"texture\": \"#particle\"}, \"north\": {\"texture\": \"#particle\"}, "
            + "\"south\": {\"texture\": \"#particle\"}, \"west\": {\"texture\": \"#particle\"}, \"east\": {\"texture\": \"#particle\"}}}]}").getAsJsonObject());
    private final ResourceManager resources;
    private final BlockStateModelPart missingPart;

    public ModelBaker(ResourceManager resources) {
        this.resources = resources;
        missingPart = MISSING.bakePart(this);
    }

    public BlockStateModelPart missingBlockModelPart() { return missingPart; }

    /** Launcher only: the model file, or null when the resources have none (or an unreadable one). */
    public ResolvedModel model(Identifier id) {
        return resources.getResource(id.withPath("models/" + id.getPath() + ".json")).map(file -> {
            try (Reader reader = file.openAsReader()) {
                return new ResolvedModel(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (Exception unreadable) {
                org.slf4j.LoggerFactory.getLogger(ModelBaker.class).error("Unreadable model {}", id, unreadable);
                return null;
            }
        }).orElse(null);
    }

    /** Launcher only. */
    public ResolvedModel missingModel() { return MISSING; }

    /** Launcher only. */
    public TextureAtlasSprite sprite(Identifier texture) { return TextureAtlas.sprite(resources, TextureAtlas.LOCATION_BLOCKS, texture); }
}
