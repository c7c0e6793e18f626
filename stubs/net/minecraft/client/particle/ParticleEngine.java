// Stand-in for Minecraft's ParticleEngine: particle providers and groups, the sprite sets the resource reload reads
// (assets/<ns>/particles/<type>.json, sprites textures/particle/<name>.png), created particles and their ticks. The last
// 64 particles made are recorded (type, game time) for the launcher.
package net.minecraft.client.particle;

import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.RandomSource;

public class ParticleEngine implements PreparableReloadListener {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final Map<ParticleType<?>, List<TextureAtlasSprite>> sprites = new LinkedHashMap<>();
    private final Map<ParticleRenderType, ParticleGroup<?>> groups = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.create();
    private final Deque<Made> made = new ArrayDeque<>();

    /** Launcher only: a particle made, with its type and the game time it was made at. */
    public record Made(Identifier type, long tick, Particle particle) {
        @Override public String toString() { return type + " made at tick " + tick + ": " + particle + (particle.isAlive() ? "" : ", removed"); }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** RegisterParticleProvidersEvent's part. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        List<TextureAtlasSprite> set = sprites.computeIfAbsent(type, ignored -> new ArrayList<>());
        providers.put(type, registration.create(random -> set.isEmpty() ? TextureAtlas.MISSING : set.get(random.nextInt(set.size()))));
    }

    /** RegisterParticleGroupsEvent's part. */
    public void register(ParticleRenderType type, Function<ParticleEngine, ParticleGroup<?>> factory) { groups.put(type, factory.apply(this)); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider provider = providers.get(options.getType());
        ClientLevel level = Minecraft.getInstance().level;
        Particle particle = provider == null || level == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        // The stand-in has no vanilla groups: a particle of a group nobody registered is dropped.
        ParticleGroup<?> group = particle == null ? null : groups.get(particle.getGroup());
        if (group != null) group.add(particle);
        if (particle != null && made.add(new Made(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()), level.getGameTime(), particle)) && made.size() > 64)
            made.removeFirst();
        return particle;
    }

    /** Launcher only: the client tick's part. */
    public void tick() { groups.values().forEach(ParticleGroup::tickParticles); }

    /** Launcher only. */
    public Map<ParticleRenderType, ParticleGroup<?>> groups() { return groups; }

    /** Launcher only: the last particles made, oldest first. */
    public List<Made> made() { return List.copyOf(made); }

    @Override
    public CompletableFuture<Void> reload(SharedState state, Executor background, PreparationBarrier barrier, Executor main) {
        // Each description is read on the calling thread, and both executors go unused, where the
        // game prepares on the background executor; a type never passed to register gets no
        // sprites.
        sprites.forEach((type, set) -> {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            set.clear();
            state.resourceManager().getResource(id.withPath("particles/" + id.getPath() + ".json")).ifPresent(file -> {
                try (Reader reader = file.openAsReader()) {
                    JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures").forEach(name ->
                            set.add(TextureAtlas.sprite(state.resourceManager(), TextureAtlas.LOCATION_PARTICLES, Identifier.parse(name.getAsString()))));
                } catch (Exception failure) {
                    org.slf4j.LoggerFactory.getLogger(ParticleEngine.class).error("Failed to load particle description {}", id, failure);
                }
            });
        });
        return barrier.wait(null);
    }
}
