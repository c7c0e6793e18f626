/*
 * Holds the hub journey switch, rescue height and arrival yaw, read from and written back to a
 * JSON object.
 */
package com.raldelor.hub;

import com.google.gson.JsonObject;

public record HubJourneySettings(boolean enabled, int rescueBelow, float yaw) {
    public static final HubJourneySettings DISABLED = new HubJourneySettings(false, 0, 0.0f);

    public HubJourneySettings {
        // This also applies to DISABLED, whose yaw of 0 passes.
        if (!Float.isFinite(yaw) || yaw < -180.0f || yaw > 180.0f) {
            throw new IllegalArgumentException("Hub arrival yaw must be finite and within -180..180");
        }
    }

    /**
     * Once enabled is an explicit false, the other keys are ignored. intValueExact throws
     * ArithmeticException for fractional or out-of-range heights such as 40.5.
     */
    static HubJourneySettings parse(JsonObject journey) {
        if (journey == null) return DISABLED;
        if (!journey.has("enabled") || !journey.get("enabled").isJsonPrimitive()
                || !journey.getAsJsonPrimitive("enabled").isBoolean()) {
            throw new IllegalArgumentException("Explicit journey enabled boolean required");
        }
        if (!journey.get("enabled").getAsBoolean()) return DISABLED;
        if (!journey.has("rescue_below") || !journey.get("rescue_below").isJsonPrimitive()
                || !journey.getAsJsonPrimitive("rescue_below").isNumber()
                || !journey.has("spawn_yaw") || !journey.get("spawn_yaw").isJsonPrimitive()
                || !journey.getAsJsonPrimitive("spawn_yaw").isNumber()) {
            throw new IllegalArgumentException("Explicit journey rescue height and yaw required");
        }
        return new HubJourneySettings(true,
                journey.get("rescue_below").getAsBigDecimal().intValueExact(),
                journey.get("spawn_yaw").getAsFloat());
    }

    /**
     * A disabled setting writes only enabled, which parse turns back into DISABLED.
     */
    JsonObject toJson() {
        JsonObject journey = new JsonObject();
        journey.addProperty("enabled", enabled);
        if (enabled) {
            journey.addProperty("rescue_below", rescueBelow);
            journey.addProperty("spawn_yaw", yaw);
        }
        return journey;
    }
}
