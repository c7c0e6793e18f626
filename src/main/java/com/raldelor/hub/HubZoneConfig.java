/*
 * Holds one hub zone: a namespaced dimension, an inclusive integer box, a spawn anchor inside that
 * box, five behaviour flags and journey settings. The compact constructor validates every
 * instance, so zones from defaults, parseJson or direct construction all pass the same checks.
 * readWorld finds and size-limits the JSON file under a world folder, parseJson turns its text
 * into fields, and toJson writes the same key layout back out.
 */
package com.raldelor.hub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Bounds are inclusive on both ends and stored as whole block coordinates, while contains compares
 * doubles against them.
 */
public record HubZoneConfig(
		String dimension, int minX, int minY, int minZ, int maxX, int maxY,
		int maxZ, int spawnX, int spawnY, int spawnZ, boolean allowPvp,
		boolean allowBlockModification, boolean allowHostileSpawns,
		boolean allowExplosionDamage, boolean clearNegativeEffects,
		HubJourneySettings journey) {

	/**
	 * Builds a zone whose journey is HubJourneySettings.DISABLED, which keeps journey non-null as
	 * the compact constructor demands.
	 */
	public HubZoneConfig(String dimension, int minX, int minY, int minZ,
			int maxX, int maxY, int maxZ, int spawnX, int spawnY, int spawnZ,
			boolean allowPvp, boolean allowBlockModification,
			boolean allowHostileSpawns, boolean allowExplosionDamage,
			boolean clearNegativeEffects) {
		this(dimension, minX, minY, minZ, maxX, maxY, maxZ, spawnX, spawnY,
				spawnZ, allowPvp, allowBlockModification, allowHostileSpawns,
				allowExplosionDamage, clearNegativeEffects,
				HubJourneySettings.DISABLED);
	}

	/**
	 * Every construction path reaches this block, including the shorter constructor through its
	 * this(...) call, so an invalid zone can never exist as an instance.
	 */
	public HubZoneConfig {
		Objects.requireNonNull(journey, "journey required");
		Objects.requireNonNull(dimension, "dimension required");
		// A namespace, a colon and a path are required: minecraft:overworld passes, while
		// overworld or Minecraft:Overworld is rejected.
		if (!dimension.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) {
			throw new IllegalArgumentException(
					"Explicit dimension identifier required");
		}
		// Equal min and max are allowed and give a one-block-thick slab along that axis.
		if (minX > maxX || minY > maxY || minZ > maxZ) {
			throw new IllegalArgumentException(
					"Invalid boundary coordinates: min exceeds max");
		}
		// With the defaults, spawn 0,64,0 lies inside x -128..128, y -64..320 and z -128..128, so
		// it passes.
		if (spawnX < minX || spawnX > maxX || spawnY < minY || spawnY > maxY
				|| spawnZ < minZ || spawnZ > maxZ) {
			throw new IllegalArgumentException(
					"Spawn anchor must be inside hub bounds");
		}
		// An enabled journey rescues players who fall below this height.
		if (journey.enabled()
				&& (journey.rescueBelow() < minY
						|| journey.rescueBelow() >= spawnY)) {
			// For a zone with minY -64 and spawnY 64, an accepted rescueBelow lies in -64..63, and
			// 64 fails because it is not below the anchor.
			throw new IllegalArgumentException(
					"Rescue height must be inside the zone and below the arrival anchor");
		}
	}

	/**
	 * The dimension must match exactly and case-sensitively, and a null argument gives false. The
	 * coordinates are doubles, so x = 128.5 falls outside a maxX of 128 even though it is inside
	 * block 128.
	 */
	public boolean contains(String otherDimension, double x, double y,
			double z) {
		if (!dimension.equals(otherDimension)) {
			return false;
		}
		return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ
				&& z <= maxZ;
	}

	/**
	 * A 257-block-wide overworld column from y -64 to 320, with every allow flag off and negative
	 * effects cleared.
	 */
	public static HubZoneConfig defaults() {
		return new HubZoneConfig("minecraft:overworld", -128, -64, -128, 128, 320, 128,
				0, 64, 0, false, false, false, false, true);
	}

	/**
	 * Every field except journey is mandatory, and a missing or mistyped entry throws
	 * IllegalArgumentException naming the key. A root that is not an object makes Gson's
	 * getAsJsonObject throw IllegalStateException.
	 */
	public static HubZoneConfig parseJson(String rawJson) {
		Objects.requireNonNull(rawJson, "rawJson required");
		JsonObject root = JsonParser.parseString(rawJson).getAsJsonObject();
		if (!root.has("dimension")
				|| !root.get("dimension").isJsonPrimitive()
				|| !root.getAsJsonPrimitive("dimension").isString()) {
			throw new IllegalArgumentException(
					"Explicit dimension string required");
		}
		String dimension = root.get("dimension").getAsString();
		// A missing bounds object gives null, which integer reports as a missing key. A bounds
		// value that is not an object fails the cast in getAsJsonObject.
		JsonObject bounds = root.getAsJsonObject("bounds");
		int minX = integer(bounds, "min_x");
		int minY = integer(bounds, "min_y");
		int minZ = integer(bounds, "min_z");
		int maxX = integer(bounds, "max_x");
		int maxY = integer(bounds, "max_y");
		int maxZ = integer(bounds, "max_z");
		JsonObject spawn = root.getAsJsonObject("spawn_anchor");
		int spawnX = integer(spawn, "x");
		int spawnY = integer(spawn, "y");
		int spawnZ = integer(spawn, "z");
		JsonObject flags = root.getAsJsonObject("flags");
		boolean allowPvp = flag(flags, "allow_pvp");
		boolean allowModification = flag(flags, "allow_block_modification");
		boolean allowHostile = flag(flags, "allow_hostile_spawns");
		boolean allowExplosion = flag(flags, "allow_explosion_damage");
		boolean clearEffects = flag(flags, "clear_negative_effects");
		// The type check comes first, so a journey of true or an array gets a clear message
		// instead of a cast failure. An absent key passes null to HubJourneySettings.parse.
		if (root.has("journey") && !root.get("journey").isJsonObject()) {
			throw new IllegalArgumentException(
					"Journey must be an explicit object");
		}
		HubJourneySettings journey = HubJourneySettings
				.parse(root.has("journey") ? root.getAsJsonObject("journey")
						: null);
		return new HubZoneConfig(dimension, minX, minY, minZ, maxX, maxY, maxZ,
				spawnX, spawnY, spawnZ, allowPvp, allowModification,
				allowHostile, allowExplosion, clearEffects, journey);
	}

	/**
	 * Any JSON number is accepted but converted exactly: 12.0 becomes 12, while 12.5 or a value
	 * beyond int range throws ArithmeticException instead of being truncated. A quoted "12" is
	 * refused because it is not a number.
	 */
	private static int integer(JsonObject object, String key) {
		if (object == null || !object.has(key) || !object.get(key).isJsonPrimitive()
				|| !object.getAsJsonPrimitive(key).isNumber()) {
			throw new IllegalArgumentException("Integer required: " + key);
		}
		return object.get(key).getAsBigDecimal().intValueExact();
	}

	/**
	 * Only a JSON boolean is accepted, so the string "true" or the number 1 is refused.
	 */
	private static boolean flag(JsonObject object, String key) {
		if (object == null || !object.has(key) || !object.get(key).isJsonPrimitive()
				|| !object.getAsJsonPrimitive(key).isBoolean()) {
			throw new IllegalArgumentException("Boolean required: " + key);
		}
		return object.get(key).getAsBoolean();
	}

	/**
	 * Returns empty when serverconfig or the file is absent. A wrong file type, a symbolic link or
	 * an oversized file throws IOException, so absence and damage stay distinct.
	 */
	public static Optional<HubZoneConfig> readWorld(Path worldRoot)
			throws IOException {
		// toRealPath follows links on the root itself and fails if the root does not exist. Only
		// the two levels below it are checked without following links.
		Path root = worldRoot.toRealPath();
		if (!Files.isDirectory(root)) {
			throw new IOException("Hub world root must be a directory");
		}
		Path directory = root.resolve("serverconfig");
		BasicFileAttributes directoryAttrs;
		try {
			directoryAttrs = Files.readAttributes(directory,
					BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
		} catch (NoSuchFileException absent) {
			return Optional.empty();
		}
		if (!directoryAttrs.isDirectory() || directoryAttrs.isSymbolicLink()) {
			throw new IOException("Hub serverconfig must be a real directory");
		}
		Path file = directory.resolve("primalrealms-hub.json");
		BasicFileAttributes attributes;
		try {
			attributes = Files.readAttributes(file, BasicFileAttributes.class,
					LinkOption.NOFOLLOW_LINKS);
		} catch (NoSuchFileException absent) {
			return Optional.empty();
		}
		if (!attributes.isRegularFile() || attributes.isSymbolicLink()
				|| attributes.size() > 64 * 1024) {
			throw new IOException(
					"Hub configuration must be a regular file of at most 64 KiB");
		}
		// Opening with NOFOLLOW_LINKS applies the no-link rule again at open time, since the file
		// may have changed after its attributes were read.
		try (SeekableByteChannel channel = Files.newByteChannel(file,
				Set.of(StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS));
				InputStream stream = Channels.newInputStream(channel)) {
			// Read one byte past the limit to detect growth after the size check.
			byte[] bytes = stream.readNBytes(64 * 1024 + 1);
			if (bytes.length > 64 * 1024) {
				throw new IOException("Hub configuration exceeds 64 KiB");
			}
			// A fresh decoder reports malformed UTF-8 as a CharacterCodingException, which is an
			// IOException, instead of substituting replacement characters.
			return Optional.of(parseJson(StandardCharsets.UTF_8.newDecoder()
					.decode(ByteBuffer.wrap(bytes)).toString()));
		}
	}

	/**
	 * Writes the key layout parseJson reads, so parsing the output rebuilds an equal zone whenever
	 * the journey's own JSON round-trips.
	 */
	public JsonObject toJson() {
		JsonObject root = new JsonObject();
		root.addProperty("dimension", dimension);
		JsonObject bounds = new JsonObject();
		bounds.addProperty("min_x", minX);
		bounds.addProperty("min_y", minY);
		bounds.addProperty("min_z", minZ);
		bounds.addProperty("max_x", maxX);
		bounds.addProperty("max_y", maxY);
		bounds.addProperty("max_z", maxZ);
		root.add("bounds", bounds);
		JsonObject spawn = new JsonObject();
		spawn.addProperty("x", spawnX);
		spawn.addProperty("y", spawnY);
		spawn.addProperty("z", spawnZ);
		root.add("spawn_anchor", spawn);
		JsonObject flags = new JsonObject();
		flags.addProperty("allow_pvp", allowPvp);
		flags.addProperty("allow_block_modification", allowBlockModification);
		flags.addProperty("allow_hostile_spawns", allowHostileSpawns);
		flags.addProperty("allow_explosion_damage", allowExplosionDamage);
		flags.addProperty("clear_negative_effects", clearNegativeEffects);
		root.add("flags", flags);
		root.add("journey", journey.toJson());
		return root;
	}
}
