package com.raldelor.ui;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The six 32×32 ARGB faces of a cube under edit, with undo and redo (64 steps). A stroke (begin to end) is one step;
 * every other edit is a step of its own.
 */
final class FaceEditor {
    private static final int HISTORY = 64;
    private int[][] faces;
    private final Deque<int[][]> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    private boolean stroke;

    FaceEditor(int[][] pixels) { faces = copy(pixels); }

    private static int[][] copy(int[][] faces) {
        int[][] copy = new int[6][];
        for (int face = 0; face < 6; face++) copy[face] = faces[face].clone();
        return copy;
    }

    int[][] getFacesCopy() { return copy(faces); }

    int[] getFaceCopy(int face) { return faces[face].clone(); }

    int eyedropper(int face, int x, int y) { return faces[face][y * 32 + x]; }

    void beginStroke() {
        if (!stroke) step();
        stroke = true;
    }

    void endStroke() { stroke = false; }

    /** Paints the pixels of the line from (x0, y0) to (x1, y1). */
    void line(int face, int x0, int y0, int x1, int y1, int color) {
        if (!stroke) step();
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int x = steps == 0 ? x0 : x0 + Math.round((float) (x1 - x0) * i / steps), y = steps == 0 ? y0 : y0 + Math.round((float) (y1 - y0) * i / steps);
            if (x >= 0 && y >= 0 && x < 32 && y < 32) faces[face][y * 32 + x] = color;
        }
    }

    void fill(int face, int color) {
        step();
        Arrays.fill(faces[face], color);
    }

    /** Mirrors the face left to right. */
    void horizontalMirror(int face) {
        step();
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 16; x++) {
                int left = faces[face][y * 32 + x];
                faces[face][y * 32 + x] = faces[face][y * 32 + 31 - x];
                faces[face][y * 32 + 31 - x] = left;
            }
    }

    void copyToAll(int face) {
        step();
        for (int other = 0; other < 6; other++) faces[other] = faces[face].clone();
    }

    void undo() { move(undo, redo); }

    void redo() { move(redo, undo); }

    private void move(Deque<int[][]> from, Deque<int[][]> to) {
        if (from.isEmpty()) return;
        to.push(faces);
        faces = from.pop();
    }

    private void step() {
        undo.push(copy(faces));
        if (undo.size() > HISTORY) undo.removeLast();
        redo.clear();
    }
}
