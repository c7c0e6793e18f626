package com.raldelor.ecology;

/** Realm policy vocabulary: every dimension is one whole realm with one mode. */
public final class EcologyPolicy {
    private EcologyPolicy() {}

    /** UNKNOWN is the answer for an unmapped dimension or an unpublished authority; no file may name it. */
    public enum Mode { PVE, PVP, TRAINER, UNKNOWN }

    /** The mode an operator file names: PVE, PVP or TRAINER, exactly. */
    static Mode configured(String name) {
        for (Mode mode : Mode.values()) {
            if (mode != Mode.UNKNOWN && mode.name().equals(name)) return mode;
        }
        throw new IllegalArgumentException("Unknown realm mode: " + name);
    }
}
