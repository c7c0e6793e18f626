/*
 * Fills a missing target key in two maps from each map's own source value. Returns true only after
 * adding; it changes nothing when both maps already have target, or when a map lacking target has
 * no non-null source value.
 */
package com.raldelor.ui.compat;

import java.util.Map;

public final class GrayscalePipelineMappings {
    private GrayscalePipelineMappings() {}

    public static <K, V> boolean complete(Map<K, V> first, Map<K, V> second, K source, K target) {
        boolean missingFirst = !first.containsKey(target);
        boolean missingSecond = !second.containsKey(target);
        if (!missingFirst && !missingSecond) return false;
        V firstValue = first.get(source);
        V secondValue = second.get(source);
        if (missingFirst && firstValue == null || missingSecond && secondValue == null) return false;
        if (missingFirst) first.put(target, firstValue);
        if (missingSecond) second.put(target, secondValue);
        return true;
    }
}
