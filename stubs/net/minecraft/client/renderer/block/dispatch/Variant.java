// Stand-in for Minecraft's Variant: a block-state file's reference to a model ({"model": "<id>"}; the stand-in does not rotate).
package net.minecraft.client.renderer.block.dispatch;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.resources.Identifier;

public record Variant(Identifier modelLocation) implements ResolvableModel {
    /**
     * Only the "model" key is read, and any rotation or uvlock keys are ignored, unlike the game.
     */
    public static final Codec<Variant> CODEC = Codec.of(variant -> {
        JsonObject json = new JsonObject();
        json.addProperty("model", variant.modelLocation.toString());
        return json;
    }, json -> json.isJsonObject() ? Identifier.CODEC.decodeJson(json.getAsJsonObject().get("model")).map(Variant::new)
            : DataResult.error(() -> "Not a variant: " + json));

    @Override public void resolveDependencies(Resolver resolver) { resolver.markDependency(modelLocation); }

    public BlockStateModelPart bake(ModelBaker baker) {
        ResolvedModel model = baker.model(modelLocation);
        return model == null ? baker.missingBlockModelPart() : model.bakePart(baker);
    }
}
