/*
 * Builds a value table with Gson and checks that SellingBinOptionalQuality.patch removes the
 * quality processor only when the input matches this shipped shape exactly. On a match it returns
 * a new tree and leaves its argument unchanged. In each other case tested here (the flag set,
 * another key, a quoted iron value, an extra entry), it returns the same object it was given.
 */
package com.raldelor.survival;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

public class SellingBinOptionalQualityTest {
    static final String SOURCE = "mod/starcatcher:compat/selling_bin_fishes", KEY = "selling_bin:selling_bin_value";

    /**
     * Pearl has no processors, and each of the five fish tags gets its base value plus the same
     * two processors. The iron multiplier is spliced in raw, so a caller can turn it into a
     * string.
     */
    public static JsonObject shipped(String iron) {
        String processors = "[{\"type\":\"starcatcher:fishes_processor\",\"golden_multiplier\":10,\"percentile_increase\":2},"
                + "{\"type\":\"selling_bin:quality_foods_processor\",\"quality_type\":{\"quality_food:diamond\":2,"
                + "\"quality_food:gold\":1.50,\"quality_food:iron\":" + iron + "}}]";
        var values = new StringBuilder("{\"starcatcher:pearl\":{\"base_value\":50,\"processors\":[]}");
        String[][] fish = {{"common", "25"}, {"uncommon", "50"}, {"rare", "100"}, {"epic", "150"}, {"legendary", "200"}};
        for (String[] f : fish)
            values.append(",\"#starcatcher:").append(f[0]).append("_fishes\":{\"base_value\":").append(f[1])
                    .append(",\"processors\":").append(processors).append('}');
        // The first closing brace ends the values object and the second ends the outer object.
        return JsonParser.parseString("{\"values\":" + values + "}}").getAsJsonObject();
    }

    @Test
    void dropsQualityProcessorOnlyFromShippedDefinition() {
        JsonObject element = shipped("1.25");
        String before = element.toString();
        // Passing false as the third argument is the case that patches, and true further down
        // leaves the input alone.
        JsonElement patched = SellingBinOptionalQuality.patch(SOURCE, KEY, false, element);
        // Equal text before and after shows the input tree was not changed.
        assertEquals(before, element.toString());
        var rare = patched.getAsJsonObject().getAsJsonObject("values").getAsJsonObject("#starcatcher:rare_fishes");
        // Only the fishes processor is left in the rare tag.
        assertEquals(1, rare.getAsJsonArray("processors").size());
        assertEquals("starcatcher:fishes_processor", rare.getAsJsonArray("processors").get(0).getAsJsonObject().get("type").getAsString());

        assertSame(element, SellingBinOptionalQuality.patch(SOURCE, KEY, true, element));
        assertSame(element, SellingBinOptionalQuality.patch(SOURCE, "other:key", false, element));
        JsonObject stringy = shipped("\"1.25\"");
        // A quoted "1.25" differs from the shipped number, so nothing is patched.
        assertSame(stringy, SellingBinOptionalQuality.patch(SOURCE, KEY, false, stringy));
        JsonObject extra = shipped("1.25");
        extra.getAsJsonObject("values").add("starcatcher:extra", new JsonObject());
        // A key outside the shipped set also blocks the patch.
        assertSame(extra, SellingBinOptionalQuality.patch(SOURCE, KEY, false, extra));
    }
}
