/*
 * Switches the client between shader presets by editing the Iris config, the per-shader option
 * files and the selected resource packs, then checks the result against the files on disk and the
 * live renderer. The static queries `supported`, `available`, `selected` and `selectedText` read
 * the current state. `apply` builds one `GraphicsApplyController` on first use, from a `Backend`
 * and the client thread's `execute`, and passes the request to it. The `Backend` supplies the
 * steps: `snapshot`, `validate`, `apply`, `verify`, `restore`/`verifyRestored` and
 * `shadersOff`/`verifyOff`. Files are replaced by moving a temp file over them, atomically where
 * the file system allows.
 */
package com.raldelor.graphics.quality;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.config.IrisConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GraphicsQualityManager {
	private static final Logger LOG = LoggerFactory.getLogger(GraphicsQualityManager.class);
	private static final Path ROOT = FMLPaths.GAMEDIR.get();
	private static final Path IRIS_CONFIG = ROOT.resolve("config/iris.properties");
	private static final Path SHADERS = ROOT.resolve("shaderpacks");
	/**
	 * Null until the first `apply` call and reused after that; while it is null, `busy` reports
	 * idle and `message` shows a default prompt.
	 */
	private static GraphicsApplyController<QualityPreset, Snapshot> controller;

	/**
	 * Captured before a change. It holds the selected pack ids, both option lists saved to
	 * options.txt, the Iris shader name and enabled flag, and the raw bytes of iris.properties and
	 * both preset option files. A file that did not exist is stored as null, so `restore` deletes
	 * it.
	 */
	private record Snapshot(List<String> packs, List<String> options, List<String> incompatible, String shader, boolean enabled, Map<Path, byte[]> files) {
	}

	private GraphicsQualityManager() {
	}

	public static boolean supported() {
		return ModList.get().isLoaded("iris");
	}

	public static boolean busy() {
		return controller != null && controller.busy();
	}

	public static String message() {
		return controller == null ? "Choose a preset" : controller.result().message();
	}

	/**
	 * OFF needs only Iris. LIGHT also needs its shader zip in shaderpacks, and HIGH also needs the
	 * texture pack zip in resourcepacks. Only presence is checked here; `validate` checks the
	 * hashes.
	 */
	public static boolean available(QualityPreset preset) {
		return supported() && (preset == QualityPreset.OFF || (Files.isRegularFile(SHADERS.resolve(preset.shader))
				&& (preset != QualityPreset.HIGH || Files.isRegularFile(ROOT.resolve("resourcepacks").resolve(QualityPreset.PATRIX_FILE)))));
	}

	public static QualityPreset selected() {
		if (!supported()) return null;
		try {
			IrisConfig config = Iris.getIrisConfig();
			// With shaders disabled, the state counts as OFF only if no pack is loaded either; a
			// disabled config with a pack still loaded is reported as custom (null).
			if (!config.areShadersEnabled()) return Iris.getCurrentPack().isEmpty() ? QualityPreset.OFF : null;
			// A preset matches only if the saved config, the loaded pack, the texture pack and its option file all agree
			for (QualityPreset preset : List.of(QualityPreset.LIGHT, QualityPreset.HIGH)) {
				boolean patrix = Minecraft.getInstance().getResourcePackRepository().getSelectedIds().contains(QualityPreset.PATRIX_ID);
				// Map equality ignores key order, but the options file must hold exactly the
				// preset's keys and values, so one extra or changed option makes the state custom.
				if (config.getShaderPackName().orElse("").equals(preset.shader)
						&& Iris.getCurrentPack().isPresent()
						&& Iris.getCurrentPackName().equals(preset.shader)
						&& patrix == (preset == QualityPreset.HIGH)
						&& readProperties(SHADERS.resolve(preset.shader + ".txt")).equals(preset.options)) return preset;
			}
		} catch (IOException | RuntimeException | LinkageError e) {
			// An Iris or file error means the state cannot be identified, so it falls through to
			// null (custom) and the caller does not fail.
			LOG.debug("Cannot identify graphics preset", e);
		}
		return null;
	}

	public static String selectedText() {
		if (!supported()) return "Shader support is not installed";
		QualityPreset preset = selected();
		String selected = preset == null ? "Custom" : preset.label;
		if (preset == null || preset == QualityPreset.OFF) return "Selected: " + selected;
		// Shader use can only be confirmed with a world loaded, so without a level only the saved
		// choice is reported.
		if (Minecraft.getInstance().level == null) return "Selected: " + selected + " (world check on join)";
		return IrisApi.getInstance().isShaderPackInUse() ? "Rendering: " + selected : "Selected: " + selected + "; shaders are not active";
	}

	public static CompletableFuture<?> apply(QualityPreset preset) {
		if (!supported()) return CompletableFuture.failedFuture(new IllegalStateException("Iris is not installed"));
		if (controller == null) controller = new GraphicsApplyController<>(
				new Backend(), Minecraft.getInstance()::execute, QualityPreset.OFF);
		// A result that carries an error is logged, not rethrown, so the returned future still
		// completes normally for it.
		return controller.request(preset).thenAccept(result -> {
			if (result.error() != null) LOG.error("Graphics preset request failed: {}", result.message(), result.error());
			else LOG.info("Graphics settings applied: {}; {}", preset, selectedText());
		});
	}

	private static final class Backend implements GraphicsApplyController.Port<QualityPreset, Snapshot> {
		private final Minecraft mc = Minecraft.getInstance();
		/**
		 * The pack order computed by the last `apply`. `verify` compares the live selection with
		 * it, so it is only meaningful after `apply` has run.
		 */
		private List<String> expectedPacks;

		public QualityPreset selected() {
			return GraphicsQualityManager.selected();
		}

		public Snapshot snapshot() throws IOException {
			// These are the three files that `apply` can rewrite, kept in insertion order so
			// `restore` writes them back in the same sequence.
			LinkedHashMap<Path, byte[]> files = new LinkedHashMap<>();
			for (Path path : List.of(IRIS_CONFIG,
					SHADERS.resolve(QualityPreset.LIGHT.shader + ".txt"),
					SHADERS.resolve(QualityPreset.HIGH.shader + ".txt")))
				files.put(path, Files.exists(path) ? Files.readAllBytes(path) : null);
			IrisConfig config = Iris.getIrisConfig();
			return new Snapshot(List.copyOf(mc.getResourcePackRepository().getSelectedIds()),
					List.copyOf(mc.options.resourcePacks), List.copyOf(mc.options.incompatibleResourcePacks),
					config.getShaderPackName().orElse(""), config.areShadersEnabled(), files);
		}

		/**
		 * Availability is checked again first, then each needed zip is hashed against the preset's
		 * expected digest. HIGH also requires the repository to list `PATRIX_ID` among its
		 * available packs.
		 */
		public void validate(QualityPreset preset) throws IOException {
			if (!available(preset)) throw new IOException("Requested graphics preset is unavailable");
			if (preset != QualityPreset.OFF) {
				checkAsset(SHADERS.resolve(preset.shader), preset.sha256);
				if (preset == QualityPreset.HIGH)
					checkAsset(ROOT.resolve("resourcepacks").resolve(QualityPreset.PATRIX_FILE), QualityPreset.PATRIX_SHA);
			}
			if (preset == QualityPreset.HIGH && !mc.getResourcePackRepository().getAvailableIds().contains(QualityPreset.PATRIX_ID))
				throw new IOException("High Quality texture pack is unavailable");
		}

		public CompletableFuture<Void> apply(QualityPreset preset) throws IOException {
			PackRepository repository = mc.getResourcePackRepository();
			List<String> oldPacks = List.copyOf(repository.getSelectedIds());
			// OFF keeps the current selection, LIGHT drops the texture pack and HIGH adds it, so
			// going from LIGHT to OFF changes no packs and skips the pack reload.
			expectedPacks = preset.packs(oldPacks);
			// OFF leaves the options files and the saved shader name as they are and only disables
			// shaders.
			if (preset != QualityPreset.OFF) writeProperties(SHADERS.resolve(preset.shader + ".txt"), preset.options);
			IrisConfig config = Iris.getIrisConfig();
			if (preset != QualityPreset.OFF) config.setShaderPackName(preset.shader);
			config.setShadersEnabled(preset != QualityPreset.OFF);
			config.save();
			repository.setSelected(expectedPacks);
			savePackOptions();
			// Resource packs are reloaded only when the selection really changed; for example,
			// LIGHT to HIGH adds the texture pack and triggers a reload.
			return reload(!oldPacks.equals(expectedPacks));
		}

		/**
		 * Rebuilds both option lists from the selected packs, skipping fixed-position packs and
		 * listing incompatible ones separately, then writes options.txt so `savedOptionsMatch` can
		 * check the file.
		 */
		private void savePackOptions() {
			mc.options.resourcePacks.clear();
			mc.options.incompatibleResourcePacks.clear();
			for (Pack pack : mc.getResourcePackRepository().getSelectedPacks()) {
				if (pack.isFixedPosition()) continue;
				mc.options.resourcePacks.add(pack.getId());
				if (!pack.getCompatibility().isCompatible()) mc.options.incompatibleResourcePacks.add(pack.getId());
			}
			mc.options.save();
		}

		/**
		 * `Iris.reload` runs on the client thread after the optional pack reload; its
		 * `IOException` is wrapped so that it fails the returned future.
		 */
		private CompletableFuture<Void> reload(boolean packsReloaded) {
			CompletableFuture<Void> step = packsReloaded ? mc.reloadResourcePacks() : CompletableFuture.completedFuture(null);
			return step.thenRunAsync(() -> {
				try { Iris.reload(); }
				catch (IOException e) { throw new CompletionException(e); }
			}, mc::execute);
		}

		/**
		 * Checks in turn the identified preset, the live pack order against `expectedPacks`,
		 * options.txt, the saved iris.properties, and, only with a world loaded, whether a shader
		 * pack is in use. For OFF the shader name passed is empty, and `savedIrisMatches` ignores
		 * it when disabled.
		 */
		public boolean verify(QualityPreset preset) throws IOException {
			return preset == selected()
					&& List.copyOf(mc.getResourcePackRepository().getSelectedIds()).equals(expectedPacks)
					&& savedOptionsMatch()
					&& savedIrisMatches(preset == QualityPreset.OFF ? "" : preset.shader, preset != QualityPreset.OFF)
					&& (mc.level == null || IrisApi.getInstance().isShaderPackInUse() == (preset != QualityPreset.OFF));
		}

		public CompletableFuture<Void> restore(Snapshot s) throws IOException {
			List<String> selected = List.copyOf(mc.getResourcePackRepository().getSelectedIds());
			// iris.properties is put back from its saved bytes here, so the in-memory config below
			// is set to match without calling `save`.
			for (var e : s.files().entrySet()) restoreFile(e.getKey(), e.getValue());
			IrisConfig config = Iris.getIrisConfig();
			config.setShaderPackName(s.shader());
			config.setShadersEnabled(s.enabled());
			mc.getResourcePackRepository().setSelected(s.packs());
			mc.options.resourcePacks.clear();
			mc.options.resourcePacks.addAll(s.options());
			mc.options.incompatibleResourcePacks.clear();
			mc.options.incompatibleResourcePacks.addAll(s.incompatible());
			mc.options.save();
			// Packs are reloaded only if the current selection differs from the snapshot's.
			return reload(!selected.equals(s.packs()));
		}

		/**
		 * Compares the live selection, both option lists, the in-memory and saved Iris config and
		 * options.txt against the snapshot, then the loaded pack when shaders were enabled.
		 */
		public boolean verifyRestored(Snapshot s) throws IOException {
			IrisConfig config = Iris.getIrisConfig();
			if (!List.copyOf(mc.getResourcePackRepository().getSelectedIds()).equals(s.packs())
					|| !mc.options.resourcePacks.equals(s.options())
					|| !mc.options.incompatibleResourcePacks.equals(s.incompatible())
					|| !config.getShaderPackName().orElse("").equals(s.shader())
					|| config.areShadersEnabled() != s.enabled()
					|| !savedOptionsMatch()
					|| !savedIrisMatches(s.shader(), s.enabled())) return false;
			if (s.enabled() && (!Iris.getCurrentPackName().equals(s.shader()) || Iris.getCurrentPack().isEmpty())) return false;
			// Preset files are compared as parsed properties rather than bytes, so the comment
			// lines that `Properties.store` writes do not count; iris.properties is skipped
			// because `savedIrisMatches` already checked it.
			for (var e : s.files().entrySet())
				if (!e.getKey().equals(IRIS_CONFIG) && !readProperties(e.getKey()).equals(properties(e.getValue()))) return false;
			return mc.level == null || IrisApi.getInstance().isShaderPackInUse() == s.enabled();
		}

		/**
		 * Only disables shaders; packs and option files stay untouched, so no pack reload is
		 * needed.
		 */
		public CompletableFuture<Void> shadersOff() throws IOException {
			IrisConfig config = Iris.getIrisConfig();
			config.setShadersEnabled(false);
			config.save();
			return reload(false);
		}

		public boolean verifyOff() throws IOException {
			IrisConfig config = Iris.getIrisConfig();
			return !config.areShadersEnabled() && Iris.getCurrentPack().isEmpty() && savedIrisMatches("", false)
					&& (mc.level == null || !IrisApi.getInstance().isShaderPackInUse());
		}

		/**
		 * Uses the first `resourcePacks:` line of options.txt, parsed as a JSON array of ids, and
		 * compares it in order with the in-memory list. A file without that line is a mismatch,
		 * and a missing options.txt throws.
		 */
		private boolean savedOptionsMatch() throws IOException {
			for (String line : Files.readAllLines(ROOT.resolve("options.txt"))) {
				if (!line.startsWith("resourcePacks:")) continue;
				JsonArray saved = JsonParser.parseString(line.substring("resourcePacks:".length())).getAsJsonArray();
				List<String> ids = new ArrayList<>();
				saved.forEach(element -> ids.add(element.getAsString()));
				return ids.equals(mc.options.resourcePacks);
			}
			return false;
		}
	}

	/**
	 * `enableShaders` must read exactly "true" or "false", and the shader name is compared only
	 * when enabled; for example, `("", false)` matches any saved `shaderPack` with
	 * `enableShaders=false`.
	 */
	private static boolean savedIrisMatches(String shader, boolean enabled) throws IOException {
		Map<String, String> saved = readProperties(IRIS_CONFIG);
		return Boolean.toString(enabled).equals(saved.get("enableShaders")) && (!enabled || shader.equals(saved.get("shaderPack")));
	}

	private static Map<String, String> readProperties(Path path) throws IOException {
		return properties(Files.isRegularFile(path) ? Files.readAllBytes(path) : null);
	}

	/**
	 * Null bytes stand for a missing file and yield an empty map, so two missing files compare as
	 * equal.
	 */
	private static Map<String, String> properties(byte[] data) throws IOException {
		Properties loaded = new Properties();
		if (data != null) try (var in = new ByteArrayInputStream(data)) { loaded.load(in); }
		Map<String, String> result = new TreeMap<>();
		loaded.forEach((k, v) -> result.put(k.toString(), v.toString()));
		return result;
	}

	private static void writeProperties(Path path, Map<String, String> values) throws IOException {
		Properties properties = new Properties();
		properties.putAll(values);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// `store` also writes comment lines, including a timestamp, so the bytes differ between
		// writes even when the values are equal.
		properties.store(output, "Primal Realms graphics preset");
		atomicWrite(path, output.toByteArray());
	}

	private static void restoreFile(Path path, byte[] data) throws IOException {
		if (data == null) Files.deleteIfExists(path);
		else atomicWrite(path, data);
	}

	/**
	 * The temp file is created in the target's own directory so the move stays on one file system.
	 * If an atomic move is unsupported, a plain replacing move is used. The `finally` block
	 * removes the temp file after a failed write or move and does nothing after a successful move.
	 */
	private static void atomicWrite(Path path, byte[] data) throws IOException {
		Files.createDirectories(path.getParent());
		Path tmp = Files.createTempFile(path.getParent(), ".primal-graphics-", ".tmp");
		try {
			Files.write(tmp, data);
			try { Files.move(tmp, path, java.nio.file.StandardCopyOption.REPLACE_EXISTING,
					java.nio.file.StandardCopyOption.ATOMIC_MOVE); }
			catch (java.nio.file.AtomicMoveNotSupportedException e) {
				Files.move(tmp, path, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		} finally { Files.deleteIfExists(tmp); }
	}

	/**
	 * Streams the file through SHA-256 in 64 KiB chunks and compares the lowercase hex digest
	 * exactly. A missing algorithm becomes an unchecked exception, because the Java platform must
	 * provide SHA-256.
	 */
	private static void checkAsset(Path path, String expected) throws IOException {
		if (!Files.isRegularFile(path)) throw new IOException("Missing graphics asset: " + path.getFileName());
		try (var input = Files.newInputStream(path)) {
			var digest = java.security.MessageDigest.getInstance("SHA-256");
			byte[] data = new byte[65536];
			for (int read; (read = input.read(data)) != -1;) digest.update(data, 0, read);
			if (!java.util.HexFormat.of().formatHex(digest.digest()).equals(expected))
				throw new IOException("Graphics asset differs from the supported preset: " + path.getFileName());
		} catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
	}
}
