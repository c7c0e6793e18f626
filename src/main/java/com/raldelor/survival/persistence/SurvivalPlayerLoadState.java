package com.raldelor.survival.persistence;

import java.util.Objects;
import java.util.UUID;

/**
 * One player object's load: UNOBSERVED, then begin (with or without a saved survival record),
 * then complete for its owner. Any failure is final, so a load is never observed twice.
 */
public final class SurvivalPlayerLoadState {
    public enum Status { UNOBSERVED, LOADING_ABSENT, LOADING_PRESENT, COMPLETE_ABSENT, COMPLETE_PRESENT, FAILED }

    public record Snapshot(Status status, UUID owner) {}

    private Status status = Status.UNOBSERVED;
    private UUID owner;

    public synchronized Snapshot snapshot() {
        return new Snapshot(status, owner);
    }

    public synchronized void begin(boolean present) {
        if (status != Status.UNOBSERVED) throw new IllegalStateException("Player load already observed");
        status = present ? Status.LOADING_PRESENT : Status.LOADING_ABSENT;
    }

    public synchronized void complete(UUID owner) {
        Objects.requireNonNull(owner, "owner required");
        if (status != Status.LOADING_ABSENT && status != Status.LOADING_PRESENT) throw new IllegalStateException("Player load not begun");
        status = status == Status.LOADING_PRESENT ? Status.COMPLETE_PRESENT : Status.COMPLETE_ABSENT;
        this.owner = owner;
    }

    public synchronized void fail() {
        status = Status.FAILED;
        owner = null;
    }
}
