/*
 * Holds a fixed, read-only table of the PvE gate's surface frame and answers, for one world cell,
 * which block id belongs there. The table is filled once, when the class is first initialized,
 * from 230 literal entries on the single plane z = 689. Each lookup builds a fresh Cell from the
 * three coordinates and asks the map, which works because a record's equals and hashCode compare
 * all three components, so a new Cell with the same numbers finds the stored entry. Map.ofEntries
 * returns an unmodifiable map, so no caller can change the table after it is built, and there is
 * no other shared state. There is no setup step or required call order, since both queries only
 * read the map.
 */
package com.raldelor.hub.pve;

import java.util.Map;

/**
 * The PvE gate's surface frame: absolute world cells at x -706..-694, y 235..252,
 * z 689, each mapped to the block id expected there (surface glass or surface lamp).
 * Cells that are not in the map are not part of the frame.
 */
public final class PveGateSurface {
    /**
     * The class is never instantiated because every member is static; the private constructor
     * blocks `new PveGateSurface()`. All of the work happens during class initialization, when
     * Map.ofEntries builds CELLS. If an edit adds two entries with the same Cell, or a null key or
     * value, Map.ofEntries throws, the class fails to initialize, and every later call to expected
     * or size fails with it. The order of the entries in the list has no effect on lookups,
     * because the map is keyed by value and does not depend on entry order.
     */
    private PveGateSurface() {}

    /** A cell coordinate; the key of the frame map. */
    private record Cell(int x, int y, int z) {}

    /** 230 surface cells, each with its expected block id. */
    private static final Map<Cell, String> CELLS = Map.ofEntries(
            java.util.Map.entry(new Cell(-706, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-706, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-705, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-704, 252, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 252, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-702, 252, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-701, 252, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-700, 252, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-699, 252, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-698, 252, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-697, 252, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-696, 252, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-695, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 235, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 236, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 237, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 238, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 239, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 240, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 241, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 242, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 243, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 244, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 245, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 246, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 247, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 248, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 249, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 250, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-694, 251, 689), "primalrealms_hub:pve_surface_glass"),
            java.util.Map.entry(new Cell(-703, 241, 689), "primalrealms_hub:pve_surface_lamp"),
            java.util.Map.entry(new Cell(-703, 242, 689), "primalrealms_hub:pve_surface_lamp"),
            java.util.Map.entry(new Cell(-703, 244, 689), "primalrealms_hub:pve_surface_lamp"),
            java.util.Map.entry(new Cell(-703, 245, 689), "primalrealms_hub:pve_surface_lamp"),
            java.util.Map.entry(new Cell(-700, 240, 689), "primalrealms_hub:pve_surface_lamp"),
            java.util.Map.entry(new Cell(-700, 243, 689), "primalrealms_hub:pve_surface_lamp"),
            java.util.Map.entry(new Cell(-700, 246, 689), "primalrealms_hub:pve_surface_lamp"),
            java.util.Map.entry(new Cell(-697, 241, 689), "primalrealms_hub:pve_surface_lamp"),
            java.util.Map.entry(new Cell(-697, 242, 689), "primalrealms_hub:pve_surface_lamp"),
            java.util.Map.entry(new Cell(-697, 244, 689), "primalrealms_hub:pve_surface_lamp"),
            java.util.Map.entry(new Cell(-697, 245, 689), "primalrealms_hub:pve_surface_lamp")
    );

    /**
     * The expected surface block id at {@code (x,y,z)}, or {@code null}
     * if that cell is not part of the surface frame.
     *
     * @param x absolute world x
     * @param y absolute world y
     * @param z absolute world z
     * @return the block id, or {@code null} when the cell is not in the frame
     */
    public static String expected(int x, int y, int z) {
        // The three coordinates are wrapped in a new Cell and looked up directly, so each query is
        // one hash lookup with no range check and no search. A cell outside the frame, including
        // any z other than 689, returns null. For example, expected(-700, 243, 689) returns the
        // lamp id, and expected(-700, 244, 689) returns the glass id. expected(-706, 252, 689)
        // returns null, because the columns x = -706, -705, -695 and -694 stop at y = 251 and
        // leave those four top-row corners out. Callers must handle the null case.
        return CELLS.get(new Cell(x, y, z));
    }

    /** Number of cells in the surface frame. */
    public static int size() {
        // Returns the entry count of the map, which is 230 for the table as written. The frame's
        // bounding box is 13 columns (x -706..-694) by 18 rows (y 235..252), or 234 cells. The
        // four missing top corners bring that to 230: 219 glass cells and 11 lamp cells. The lamps
        // sit in x = -703 and x = -697 at y 241, 242, 244 and 245, and in x = -700 at y 240, 243
        // and 246. The -703 and -697 columns each lie three cells from -700. Adding a new cell
        // raises the count, while changing an existing cell's block id leaves it unchanged.
        return CELLS.size();
    }
}
