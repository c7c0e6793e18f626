/*
 * Feeds byte arrays and JSON text to PveTravelConfig.parse. A disabled config yields no
 * activation, and the enabled shape yields settings that match its fields. Every other input must
 * fail with IllegalArgumentException or IOException. The refusals cover size, encoding, trailing
 * data, duplicate and null keys, nesting depth and value count. For enabled configs they also
 * cover each mutation in the last test, each applied to a fresh copy.
 */
package com.raldelor.hub.pve;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class PveTravelConfigTest {
    static final String ENABLED = """
            {"schema":2,"enabled":true,"revision":"r1","baseAuthority":"player-pve-home-v1",
             "claimAuthority":"VANILLA_ONLY_NO_CLAIMS","hazardReview":"26.3-native-landing-hazards-r1",
             "hubDimension":"primalrealms:hub","targetDimension":"minecraft:overworld",
             "gate":{"minX":-706,"maxX":-694,"minY":235,"maxY":252,"minZ":689,"maxZ":689},"reach":4.5,
             "randomMethod":"ASYNC_SURFACE","radius":500,"minY":-60,"maxY":300,"attempts":8,"lifetimeTicks":600,
             "reopenTicks":20,"hazardRadius":2,"deniedBlocks":[],"loadTicks":200,"wallMillis":5000,
             "maxChunkAdmissions":64,"maxConcurrent":4}""";

    static JsonObject enabled() {
        JsonObject json = JsonParser.parseString(ENABLED).getAsJsonObject();
        // The base text has an empty deniedBlocks list. The runtime's minimum hazard ids are
        // appended so that the baseline parses.
        PveTravelRuntime.MINIMUM_HAZARDS.forEach(json.getAsJsonArray("deniedBlocks")::add);
        return json;
    }

    static Optional<PveTravelConfig.Activation> parse(String json) throws IOException {
        return PveTravelConfig.parse(json.getBytes(StandardCharsets.UTF_8));
    }

    static String refused(String json) {
        // Passes the JSON as the assertion message, so a failing case names its input.
        Exception e = assertThrows(Exception.class, () -> parse(json), json);
        assertTrue(e instanceof IllegalArgumentException || e instanceof IOException, e + " for " + json);
        return e.getMessage();
    }

    @Test
    void acceptsDisabledAndEnabledConfigs() throws IOException {
        assertEquals(Optional.empty(), parse("{\"enabled\":false,\"schema\":2}"));
        var activation = parse(enabled().toString()).orElseThrow();
        var settings = activation.settings();
        assertEquals(new PveTravel.Bounds(-706, -694, 235, 252, 689, 689), settings.gate());
        assertEquals(4.5, settings.reach());
        assertEquals(PveTravelRuntime.MINIMUM_HAZARDS, settings.deniedBlocks());
        assertEquals(500, settings.policy().radius());
        assertEquals(5_000L, settings.policy().wallMillis());
        assertEquals("VANILLA_ONLY_NO_CLAIMS", activation.claimAuthority());
    }

    @Test
    void refusesMalformedOrUnboundedInput() {
        assertThrows(IllegalArgumentException.class, () -> PveTravelConfig.parse(new byte[0]));
        // Empty input and 65,537 bytes are refused with IllegalArgumentException. A malformed
        // UTF-8 sequence, a lead byte followed by a closing brace, surfaces as IOException.
        assertThrows(IllegalArgumentException.class, () -> PveTravelConfig.parse(new byte[65_537]));
        assertThrows(IOException.class, () -> PveTravelConfig.parse(new byte[]{'{', (byte) 0xC3, '}'}));
        // A valid object followed by more JSON is refused rather than read up to its first value.
        refused("{\"schema\":2,\"enabled\":false} {}");
        assertEquals("Duplicate key", refused("{\"schema\":2,\"schema\":2,\"enabled\":false}"));
        assertEquals("Null config field", refused("{\"schema\":2,\"enabled\":false,\"note\":null}"));
        // Depth and value count are bounded before the key check would refuse the extra key.
        assertEquals("JSON bound", refused("{\"schema\":2,\"enabled\":false,\"x\":" + "[".repeat(9) + "]".repeat(9) + "}"));
        // Nine nested arrays exceed the depth bound. Eight pass it and are refused only for the
        // unknown key x.
        assertEquals("Config fields", refused("{\"schema\":2,\"enabled\":false,\"x\":" + "[".repeat(8) + "]".repeat(8) + "}"));
        // The array holds 4,093 zeros (4,092 repeats plus the last one). One fewer passes the
        // value bound and reaches the key check.
        assertEquals("JSON bound", refused("{\"schema\":2,\"enabled\":false,\"x\":[" + "0,".repeat(4092) + "0]}"));
        assertEquals("Config fields", refused("{\"schema\":2,\"enabled\":false,\"x\":[" + "0,".repeat(4091) + "0]}"));
        refused("{\"schema\":3,\"enabled\":false}");
        refused("{\"schema\":2,\"enabled\":\"false\"}");
        // Even a disabled config refuses a revision field beside schema and enabled.
        refused("{\"schema\":2,\"enabled\":false,\"revision\":\"r1\"}");
    }

    @Test
    void refusesEnabledConfigsOutsideTheContract() {
        // Each mutation alone must break an otherwise valid config. The mutations are a missing
        // field, an extra field and a stray gate key. Others set the wrong base authority or
        // random method, or a radius given as a fraction, as a string or past int range
        // (2,147,483,648). The rest are a blank revision, a reach given as a string or as 9 where
        // 4.5 passes, zero attempts, and denied-block lists with an added id, a malformed id, a
        // number, or nothing in them.
        for (Consumer<JsonObject> bad : List.<Consumer<JsonObject>>of(
                j -> j.remove("wallMillis"),
                j -> j.addProperty("extra", 1),
                j -> j.getAsJsonObject("gate").addProperty("y", 1),
                j -> j.addProperty("baseAuthority", "server-home"),
                j -> j.addProperty("randomMethod", "SYNC_SURFACE"),
                j -> j.addProperty("radius", 2.0),
                j -> j.addProperty("radius", "500"),
                j -> j.addProperty("radius", 2_147_483_648L),
                j -> j.addProperty("revision", " "),
                j -> j.addProperty("reach", "4.5"),
                j -> j.addProperty("reach", 9),
                j -> j.addProperty("attempts", 0),
                j -> j.getAsJsonArray("deniedBlocks").add("minecraft:fire"),
                j -> j.getAsJsonArray("deniedBlocks").add("Bad:Id"),
                j -> j.getAsJsonArray("deniedBlocks").add(7),
                j -> j.add("deniedBlocks", new JsonArray()))) {
            // enabled() parses the text anew each time, so no mutation leaks into the next case.
            JsonObject json = enabled();
            bad.accept(json);
            refused(json.toString());
        }
    }
}
