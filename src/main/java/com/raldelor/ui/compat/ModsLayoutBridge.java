package com.raldelor.ui.compat;

/** Duck interfaces for a mixin-provided panel layout. */
public final class ModsLayoutBridge {
    private ModsLayoutBridge() {}

    /**
     * The primalrealms$ prefix keeps these mixin-added methods apart from the target classes' own
     * members.
     */
    public interface Host { void primalrealms$panel(Panel panel); }

    public interface Panel { void primalrealms$resize(int width); }
}
