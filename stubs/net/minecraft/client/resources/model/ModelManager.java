// Stand-in for Minecraft's ModelManager: at each resource reload it bakes the standalone models mods registered
// (ModelEvent.RegisterStandalone) and each block's block-state file (assets/<ns>/blockstates/<block>.json, its "" variant;
// the stand-in draws no chunks, so these are only baked, and a failure logged).
package net.minecraft.client.resources.model;

import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * Bakes every model on the calling thread before waiting at the barrier, not on the background
 * executor as the game does, and the resolver drops each dependency a block-state model names
 * instead of loading it.
 */
public class ModelManager implements PreparableReloadListener {
    private final Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> standalone = new LinkedHashMap<>();
    private volatile Map<StandaloneModelKey<?>, Object> bakedStandalone = Map.of();

    /** ModelEvent.RegisterStandalone's part. */
    public <T> void register(StandaloneModelKey<T> key, SimpleUnbakedStandaloneModel<T> model) { standalone.put(key, model); }

    @SuppressWarnings("unchecked")
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) { return (T) bakedStandalone.get(key); }

    @Override
    public CompletableFuture<Void> reload(SharedState state, Executor background, PreparationBarrier barrier, Executor main) {
        ModelBaker baker = new ModelBaker(state.resourceManager());
        Map<StandaloneModelKey<?>, Object> models = new HashMap<>();
        standalone.forEach((key, model) -> models.put(key, bake(model, key, baker)));
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            state.resourceManager().getResource(id.withPath("blockstates/" + id.getPath() + ".json")).ifPresent(file -> {
                try (Reader reader = file.openAsReader()) {
                    BlockStateModel.Unbaked unbaked = BlockStateModel.Unbaked.CODEC.decodeJson(
                            JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("variants").get("")).getOrThrow();
                    unbaked.resolveDependencies(dependency -> {});
                    unbaked.bake(baker);
                } catch (Exception failure) {
                    org.slf4j.LoggerFactory.getLogger(ModelManager.class).error("Failed to bake the block-state model of {}", id, failure);
                }
            });
        }
        return barrier.wait(null).thenRun(() -> bakedStandalone = models);
    }

    @SuppressWarnings("unchecked")
    private static <T> T bake(SimpleUnbakedStandaloneModel<T> model, StandaloneModelKey<?> key, ModelBaker baker) {
        return model.bake(baker, (StandaloneModelKey<T>) key);
    }
}
