/*
 * Supplies a custom block-state model type that chooses between two baked models at bake time.
 * Unbaked is decoded from model JSON through MAP_CODEC once register has added it under ID. Bake
 * first bakes the fallback and checks its particle sprite, then bakes a probe variant. It keeps
 * the valid model only when every probe quad uses the expected block-atlas texture inside the unit
 * cube. The chosen pair is wrapped in Selected, which draws the chosen geometry, or nothing, while
 * taking particles from the fallback.
 */
package com.raldelor.hubvisuals.client;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.dispatch.Variant;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

public final class HubSurfaceFallbackModels {
	public static final Identifier ID = Identifier.fromNamespaceAndPath("primalrealms_hub", "surface_fallback");

	private HubSurfaceFallbackModels() {
	}

	/**
	 * Called with the RegisterBlockStateModels event, so that JSON entries of type ID decode
	 * through Unbaked.MAP_CODEC.
	 */
	public static void register(RegisterBlockStateModels models) {
		models.registerModel(ID, Unbaked.MAP_CODEC);
	}

	public record Unbaked(
			Variant probe,
			Identifier expectedTexture,
			BlockStateModel.Unbaked valid,
			BlockStateModel.Unbaked fallback,
			Identifier fallbackTexture,
			boolean omitFallbackGeometry) implements CustomUnbakedBlockStateModel {
		public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				Variant.CODEC.fieldOf("probe").forGetter(Unbaked::probe),
				Identifier.CODEC.fieldOf("expected_texture").forGetter(Unbaked::expectedTexture),
				BlockStateModel.Unbaked.CODEC.fieldOf("valid").forGetter(Unbaked::valid),
				BlockStateModel.Unbaked.CODEC.fieldOf("fallback").forGetter(Unbaked::fallback),
				Identifier.CODEC.fieldOf("fallback_texture").forGetter(Unbaked::fallbackTexture),
				Codec.BOOL.optionalFieldOf("omit_fallback_geometry", false).forGetter(Unbaked::omitFallbackGeometry)
		).apply(instance, Unbaked::new));

		/**
		 * The codec's required fields already supply these values, so the null checks matter for
		 * direct construction.
		 */
		public Unbaked {
			Objects.requireNonNull(probe);
			Objects.requireNonNull(expectedTexture);
			Objects.requireNonNull(valid);
			Objects.requireNonNull(fallback);
			Objects.requireNonNull(fallbackTexture);
		}

		@Override
		public MapCodec<? extends CustomUnbakedBlockStateModel> codec() {
			return MAP_CODEC;
		}

		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			// All three parts are resolved up front because bake may need any of them, depending
			// on the probe outcome.
			probe.resolveDependencies(resolver);
			valid.resolveDependencies(resolver);
			fallback.resolveDependencies(resolver);
		}

		@Override
		public BlockStateModel bake(ModelBaker baker) {
			// The fallback is baked before the probe and outside the try. A fallback failure, or a
			// particle sprite that is off the blocks atlas or not named fallbackTexture, therefore
			// aborts baking instead of being swallowed.
			var fallbackModel = Objects.requireNonNull(fallback.bake(baker));
			var particle = fallbackModel.particleMaterial();
			if (!particle.sprite().atlasLocation().equals(TextureAtlas.LOCATION_BLOCKS) || !particle.sprite().contents().name().equals(fallbackTexture))
				throw new IllegalStateException("Native hub fallback material unavailable: " + fallbackTexture);
			// This selection uses the fallback for both geometry and particles.
			// omitFallbackGeometry becomes its empty flag, and usesCustomSurface reports false.
			var fallbackSelection = new Selected(fallbackModel, fallbackModel, omitFallbackGeometry, false);
			// Any runtime failure while baking the probe or the valid model, including the null
			// check, degrades to the fallback selection rather than failing the whole model.
			try {
				BlockStateModelPart probePart = probe.bake(baker);
				// The identity comparison with the baker's missing part catches a probe variant
				// that did not resolve to a real model.
				if (probePart == baker.missingBlockModelPart()) return fallbackSelection;
				if (!available(probePart, expectedTexture)) return fallbackSelection;
				var validModel = Objects.requireNonNull(valid.bake(baker));
				// On the valid path geometry comes from valid, particles still come from the
				// fallback, and the model is never empty.
				return new Selected(validModel, fallbackModel, false, true);
			} catch (RuntimeException rejected) {
				return fallbackSelection;
			}
		}
	}

	/**
	 * Counts quads across the unculled list (null) and all six face lists. A single failing quad
	 * rejects the probe, and zero quads also rejects it, so an empty probe never passes.
	 */
	private static boolean available(BlockStateModelPart part, Identifier expectedTexture) {
		int quads = 0;
		for (var quad : part.getQuads(null)) {
			if (!available(quad, expectedTexture)) return false;
			quads++;
		}
		for (var direction : Direction.values()) for (var quad : part.getQuads(direction)) {
			if (!available(quad, expectedTexture)) return false;
			quads++;
		}
		return quads > 0;
	}

	// A quad counts only if it uses the expected block-atlas sprite and stays within the unit cube.
	private static boolean available(BakedQuad quad, Identifier expectedTexture) {
		var sprite = quad.materialInfo().sprite();
		if (!sprite.atlasLocation().equals(TextureAtlas.LOCATION_BLOCKS) || !sprite.contents().name().equals(expectedTexture)) return false;
		// Checks all four vertices with 1.0e-5 slack on each side. A coordinate of 1.000005
		// passes, while 1.0001 or NaN fails.
		for (int index = 0; index < 4; index++) {
			var position = quad.position(index);
			if (!Float.isFinite(position.x()) || !Float.isFinite(position.y()) || !Float.isFinite(position.z())) return false;
			if (position.x() < -1.0e-5F || position.x() > 1.00001F
					|| position.y() < -1.0e-5F || position.y() > 1.00001F
					|| position.z() < -1.0e-5F || position.z() > 1.00001F) return false;
		}
		return true;
	}

	/**
	 * The model returned by bake. The empty flag suppresses parts and material flags, while
	 * particle materials come from nativeParticleSource in every case.
	 */
	public static final class Selected implements BlockStateModel {
		private final BlockStateModel geometry;
		private final BlockStateModel nativeParticleSource;
		private final boolean empty;
		private final boolean customSurface;

		private Selected(BlockStateModel geometry, BlockStateModel nativeParticleSource, boolean empty, boolean customSurface) {
			this.geometry = geometry;
			this.nativeParticleSource = nativeParticleSource;
			this.empty = empty;
			this.customSurface = customSurface;
		}

		public boolean usesCustomSurface() {
			return customSurface;
		}

		@Override
		public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
			if (!empty) geometry.collectParts(random, parts);
		}

		@Override
		public void collectParts(BlockAndTintGetter level, BlockPos position, BlockState state, RandomSource random, List<BlockStateModelPart> parts) {
			if (!empty) geometry.collectParts(level, position, state, random, parts);
		}

		@Override
		public Object createGeometryKey(BlockAndTintGetter level, BlockPos position, BlockState state, RandomSource random) {
			// An empty model uses itself as its key, so every position shares one geometry key.
			if (empty) return this;
			Object key = geometry.createGeometryKey(level, position, state, random);
			// Wrapping the inner key with its owner keeps keys from different Selected instances
			// over the same geometry distinct. A null inner key stays null.
			return key == null ? null : new GeometryKey(this, key);
		}

		private record GeometryKey(Selected owner, Object inner) {
		}

		@Override
		public Material.Baked particleMaterial() {
			return nativeParticleSource.particleMaterial();
		}

		@Override
		public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos position, BlockState state) {
			return nativeParticleSource.particleMaterial(level, position, state);
		}

		@Override
		public int materialFlags() {
			// Empty selections report 0 flags, matching their lack of parts.
			return empty ? 0 : geometry.materialFlags();
		}

		@Override
		public int materialFlags(BlockAndTintGetter level, BlockPos position, BlockState state) {
			return empty ? 0 : geometry.materialFlags(level, position, state);
		}
	}
}
