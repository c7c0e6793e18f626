package com.raldelor.survival;

import java.util.Objects;

/**
 * Decides thirst, cold and heat damage. While a condition lasts, one hit lands every INTERVAL
 * ticks counted from the cursor; a tick without a condition, paused or disabled moves the cursor
 * to that tick, so after any pause (grace included) a full interval passes before the next hit.
 */
public final class SurvivalHealthSchedule {
    /** As often as the action bar refreshes; half a heart per hit. */
    static final long INTERVAL = 40L;
    static final float DAMAGE = 1.0F;

    public record Policy(int hydrationAtOrBelow, int coldAtOrBelow, int heatAtOrAbove) {}

    /** The tick the current wait counts from. */
    public record Cursor(long tick) {}

    /** stepped: the state was stepped at this tick; a rebased or stale state never hurts. */
    public record Input(long tick, int hydration, int strain, boolean pause, Boolean enabled, boolean stepped) {}

    public enum Reason { NONE, PAUSED, THIRST, COLD, HEAT }

    public record Decision(Cursor nextCursor, float damage, Reason reason) {}

    private SurvivalHealthSchedule() {}

    public static Decision decide(Policy policy, Cursor cursor, Input input) {
        Objects.requireNonNull(policy);
        if (input.enabled() == null) throw new IllegalArgumentException("Explicit realm health setting required");
        if (input.tick() < cursor.tick()) throw new IllegalArgumentException("Health schedule tick moved backwards");
        Cursor now = new Cursor(input.tick());
        if (input.pause() || !input.enabled() || !input.stepped()) return new Decision(now, 0.0F, Reason.PAUSED);
        // Thirst comes first; cold and heat follow the strain's sign.
        Reason reason = input.hydration() <= policy.hydrationAtOrBelow() ? Reason.THIRST
                : input.strain() <= policy.coldAtOrBelow() ? Reason.COLD
                : input.strain() >= policy.heatAtOrAbove() ? Reason.HEAT
                : Reason.NONE;
        if (reason == Reason.NONE) return new Decision(now, 0.0F, reason);
        if (input.tick() - cursor.tick() < INTERVAL) return new Decision(cursor, 0.0F, reason);
        return new Decision(now, DAMAGE, reason);
    }
}
