/*
 * Rewrites one JSON value only when it matches a single exact shape, and otherwise returns it
 * untouched. patch acts only for the starcatcher selling_bin_fishes source and the
 * selling_bin_value key. It then checks the pearl entry and five fish tag entries with the value
 * helper. The value helper in turn uses fields for exact key sets, number for numeric equality and
 * text for string equality. Only after every check passes does it return a deep copy with the
 * second processor removed from each fish entry. The input element is never modified.
 */
package com.raldelor.survival;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Removes only the shipped, validated second processor. */
public final class SellingBinOptionalQuality {
    private SellingBinOptionalQuality() {}

    /**
     * Expected base_value for each fish tag; the pearl is checked separately with base 50 and no
     * processors.
     */
    private static final Map<String, Integer> FISH = Map.of(
            "#starcatcher:common_fishes", 25,
            "#starcatcher:epic_fishes", 150,
            "#starcatcher:legendary_fishes", 200,
            "#starcatcher:rare_fishes", 100,
            "#starcatcher:uncommon_fishes", 50);

    /**
     * The key set must match exactly, so an extra or missing key fails; Set.of throws if the same
     * name is passed twice.
     */
    private static boolean fields(JsonElement element, String... names) {
        return element != null && element.isJsonObject()
                && element.getAsJsonObject().keySet().equals(Set.of(names));
    }

    /**
     * compareTo ignores scale, so 1.50 matches "1.5" and 2.0 matches "2"; non-numeric primitives,
     * objects, arrays and null give false.
     */
    private static boolean number(JsonElement element, String exact) {
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            return false;
        }
        try {
            return element.getAsBigDecimal().compareTo(new BigDecimal(exact)) == 0;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    private static boolean text(JsonElement element, String exact) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().equals(exact);
    }

    /**
     * With quality false, processors must be an empty array. With quality true, it must hold
     * exactly two objects in order: the fishes processor with multiplier 10 and increase 2, then
     * the quality foods processor with diamond 2, gold 1.5 and iron 1.25.
     */
    private static boolean value(JsonElement element, int base, boolean quality) {
        if (!fields(element, "base_value", "processors")) {
            return false;
        }
        JsonObject object = element.getAsJsonObject();
        JsonElement processors = object.get("processors");
        // base becomes text, for example 25 becomes "25", and is matched against a JSON 25 or
        // 25.0.
        if (!number(object.get("base_value"), Integer.toString(base)) || !processors.isJsonArray()) {
            return false;
        }
        JsonArray array = processors.getAsJsonArray();
        if (!quality) {
            return array.isEmpty();
        }
        if (array.size() != 2 || !fields(array.get(0),
                "type", "golden_multiplier", "percentile_increase")
                || !fields(array.get(1), "type", "quality_type")) {
            return false;
        }
        JsonObject fishing = array.get(0).getAsJsonObject();
        JsonObject optional = array.get(1).getAsJsonObject();
        JsonElement qualities = optional.get("quality_type");
        if (!fields(qualities, "quality_food:diamond", "quality_food:gold", "quality_food:iron")) {
            return false;
        }
        JsonObject parts = qualities.getAsJsonObject();
        return text(fishing.get("type"), "starcatcher:fishes_processor")
                && number(fishing.get("golden_multiplier"), "10")
                && number(fishing.get("percentile_increase"), "2")
                && text(optional.get("type"), "selling_bin:quality_foods_processor")
                && number(parts.get("quality_food:diamond"), "2")
                && number(parts.get("quality_food:gold"), "1.5")
                && number(parts.get("quality_food:iron"), "1.25");
    }

    /** Removes the optional processor only from the exact shipped pearl/fish definitions; all else is unchanged. */
    public static JsonElement patch(String source, String key, boolean direct, JsonElement element) {
        // A direct definition, any other source or key, or a wrapper with keys besides values is
        // returned as is.
        if (direct || !"mod/starcatcher:compat/selling_bin_fishes".equals(source)
                || !"selling_bin:selling_bin_value".equals(key) || !fields(element, "values")) {
            return element;
        }
        JsonElement values = element.getAsJsonObject().get("values");
        // Six keys are required: the five fish tags plus the pearl; a seventh or missing entry
        // leaves the element unchanged.
        HashSet<String> names = new HashSet<>(FISH.keySet());
        names.add("starcatcher:pearl");
        if (!values.isJsonObject() || !values.getAsJsonObject().keySet().equals(names)) {
            return element;
        }
        JsonObject all = values.getAsJsonObject();
        if (!value(all.get("starcatcher:pearl"), 50, false)) {
            return element;
        }
        for (Map.Entry<String, Integer> entry : FISH.entrySet()) {
            if (!value(all.get(entry.getKey()), entry.getValue(), true)) {
                return element;
            }
        }
        // Every check has already passed, so all five fish entries are edited together or none
        // are; the copy leaves the caller's tree unmodified.
        JsonElement copy = element.deepCopy();
        JsonObject copied = copy.getAsJsonObject().getAsJsonObject("values");
        for (String name : FISH.keySet()) {
            // Index 1 is the quality foods processor, so each fish keeps only its fishes
            // processor.
            copied.getAsJsonObject(name).getAsJsonArray("processors").remove(1);
        }
        return copy;
    }
}
