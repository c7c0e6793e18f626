/*
 * Tests HubZoneConfig's JSON round trip, its refusals and its loading from a world folder. Each
 * case starts from JOURNEY, serializes it with toJson, changes one field through edited and parses
 * the result back. readWorld is checked for a missing folder and a missing file, both giving an
 * empty Optional, then a valid file, and then three bad files: invalid UTF-8, one byte over 64
 * KiB, and a symbolic link.
 */
package com.raldelor.hub;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HubZoneConfigTest {
    /**
     * JOURNEY is the base config every edit starts from; its journey is enabled, so the journey
     * fields are checked when it is parsed.
     */
    static final HubZoneConfig JOURNEY = new HubZoneConfig("primalrealms:hub", 0, 10, 0, 20, 100, 20, 5, 64, 5,
            false, false, true, false, true, new HubJourneySettings(true, 10, -180f));

    /**
     * toJson builds a new object on each call, so an edit made in one case does not leak into the
     * next.
     */
    static String edited(Consumer<JsonObject> edit) {
        JsonObject json = JOURNEY.toJson();
        edit.accept(json);
        return json.toString();
    }

    @Test
    void parsesWhatItWrites() {
        assertEquals(HubZoneConfig.defaults(), HubZoneConfig.parseJson(HubZoneConfig.defaults().toJson().toString()));
        assertEquals(JOURNEY, HubZoneConfig.parseJson(JOURNEY.toJson().toString()));
        // A disabled journey needs no height or yaw.
        assertEquals(HubJourneySettings.DISABLED, HubZoneConfig.parseJson(edited(j -> {
            j.getAsJsonObject("journey").addProperty("enabled", false);
            j.getAsJsonObject("journey").addProperty("rescue_below", "x");
        })).journey());
        // x 20.0 lies on the zone's max x edge and is still inside; 20.5 is just past it.
        assertTrue(JOURNEY.contains("primalrealms:hub", 20.0, 100, 0));
        assertFalse(JOURNEY.contains("primalrealms:hub", 20.5, 100, 0));
    }

    @Test
    void refusesBadConfigs() {
        // Each edit breaks one rule: a dimension without a namespace, min_y above max_y, a spawn
        // anchor outside the bounds, numbers given as a string or a fraction, missing flags, a
        // flag given as a string, journey not an object, enabled as a string, a missing or
        // out-of-range spawn_yaw, and two rescue_below values.
        for (Consumer<JsonObject> bad : java.util.List.<Consumer<JsonObject>>of(
                j -> j.addProperty("dimension", "Hub"),
                j -> j.getAsJsonObject("bounds").addProperty("min_y", 101),
                j -> j.getAsJsonObject("spawn_anchor").addProperty("x", 21),
                j -> j.getAsJsonObject("bounds").addProperty("max_x", "20"),
                j -> j.getAsJsonObject("bounds").addProperty("max_x", 20.5),
                j -> j.remove("flags"),
                j -> j.getAsJsonObject("flags").addProperty("allow_pvp", "false"),
                j -> j.addProperty("journey", true),
                j -> j.getAsJsonObject("journey").addProperty("enabled", "true"),
                j -> j.getAsJsonObject("journey").remove("spawn_yaw"),
                j -> j.getAsJsonObject("journey").addProperty("spawn_yaw", 180.5),
                j -> j.getAsJsonObject("journey").addProperty("rescue_below", 64),
                j -> j.getAsJsonObject("journey").addProperty("rescue_below", 9))) {
            String json = edited(bad);
            // Any RuntimeException counts as a refusal; the edited JSON is the failure message.
            assertThrows(RuntimeException.class, () -> HubZoneConfig.parseJson(json), json);
        }
    }

    @Test
    void readsWorldFileAndRefusesUnsafeOnes(@TempDir Path world) throws IOException {
        // Neither a missing serverconfig folder nor an empty one is an error; both give
        // Optional.empty().
        assertEquals(Optional.empty(), HubZoneConfig.readWorld(world));
        Path dir = Files.createDirectory(world.resolve("serverconfig"));
        assertEquals(Optional.empty(), HubZoneConfig.readWorld(world));
        Path file = dir.resolve("primalrealms-hub.json");
        Files.writeString(file, JOURNEY.toJson().toString());
        assertEquals(Optional.of(JOURNEY), HubZoneConfig.readWorld(world));

        // The byte 0xff never occurs in valid UTF-8, so decoding must fail.
        Files.write(file, new byte[] {'{', (byte) 0xff, '}'});
        assertThrows(IOException.class, () -> HubZoneConfig.readWorld(world));
        // 64 * 1024 + 1 bytes is one byte over 64 KiB.
        Files.write(file, new byte[64 * 1024 + 1]);
        assertThrows(IOException.class, () -> HubZoneConfig.readWorld(world));
        Path real = Files.writeString(world.resolve("real.json"), JOURNEY.toJson().toString());
        Files.delete(file);
        Files.createSymbolicLink(file, real);
        // The link points at a file with valid content, so this refusal comes from the link
        // itself.
        assertThrows(IOException.class, () -> HubZoneConfig.readWorld(world));
    }
}
