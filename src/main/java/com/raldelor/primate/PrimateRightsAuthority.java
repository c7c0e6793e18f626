package com.raldelor.primate;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The land rights primate interactions and PvE landings rest on. Scope VANILLA_ONLY_NO_CLAIMS
 * holds only while exactly the mods and packs the world's interaction policy expects are live (so
 * vanilla permission is the whole answer), for the owning server, until its lifetime slot closes.
 */
public final class PrimateRightsAuthority {
    public enum Scope { VANILLA_ONLY_NO_CLAIMS }

    /** What was live when taken; it stays current while an equal snapshot could be taken now. */
    public record Snapshot(MinecraftServer owner, Scope scope, long revision, Map<String, String> mods, Set<String> packs) {}

    private final MinecraftServer owner;
    private final PrimateInteractionPolicy policy;
    private final Supplier<Map<String, String>> mods;
    private final Supplier<Set<String>> packs;
    private final Scope scope;
    private volatile boolean closed;

    /** Refuses a start whose live mods or packs already differ from the policy. */
    PrimateRightsAuthority(MinecraftServer owner, PrimateInteractionPolicy policy, Supplier<Map<String, String>> mods, Supplier<Set<String>> packs) {
        this.owner = Objects.requireNonNull(owner);
        this.policy = Objects.requireNonNull(policy);
        this.mods = Objects.requireNonNull(mods);
        this.packs = Objects.requireNonNull(packs);
        scope = Scope.valueOf(policy.scope());
        if (snapshot() == null) throw new IllegalStateException("Live mods or packs differ from the world's primate interaction policy");
    }

    /** Null once closed, for another or stopped server, or while the live mods or packs differ from the policy. */
    public Snapshot snapshot() {
        if (closed || ServerLifecycleHooks.getCurrentServer() != owner || owner.isStopped()) return null;
        try {
            Map<String, String> liveMods = Map.copyOf(mods.get());
            Set<String> livePacks = Set.copyOf(packs.get());
            return liveMods.equals(policy.expectedMods()) && livePacks.equals(policy.expectedPacks())
                    ? new Snapshot(owner, scope, policy.revision(), liveMods, livePacks) : null;
        } catch (RuntimeException unavailable) {
            return null;
        }
    }

    public boolean current(Snapshot snapshot) { return snapshot != null && snapshot.equals(snapshot()); }

    void close() { closed = true; }
}
