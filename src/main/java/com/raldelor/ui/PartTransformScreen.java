/*
 * Builds eighteen buttons, a minus and a plus for each axis of the cube's offset, rotation and
 * size. Each button writes straight into the cube's arrays through values(row). Each render reads
 * the same arrays to print the current numbers. Back returns to the parent screen.
 */
package com.raldelor.ui;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Moves, turns and sizes one cube of the studio's model: a minus and a plus button per axis for its offset (0.5 units),
 * rotation (15 degrees, kept within -180 to 180) and size (0.5 units, never below 0.5). Changes apply to the cube at once.
 */
final class PartTransformScreen extends Screen {
    private static final String[] ROWS = {"Offset", "Rotation", "Size"};
    private static final double[] STEPS = {0.5, 15, 0.5};
    private final Screen parent;
    private final WardrobeModel.Cube cube;

    PartTransformScreen(Screen parent, WardrobeModel.Cube cube) {
        super(Component.literal("Transform part"));
        this.parent = parent;
        this.cube = cube;
    }

    /**
     * Returns the cube's own arrays, so button handlers change the cube directly.
     */
    private double[] values(int row) { return row == 0 ? cube.offset : row == 1 ? cube.rotation : cube.size; }

    @Override protected void init() {
        // Buttons sit 112 pixels apart per axis from width/2 − 165, with the plus button 54
        // further right, and their rows are 44 apart starting at y 58.
        for (int row = 0; row < 3; row++)
            for (int axis = 0; axis < 3; axis++)
                for (int sign = -1; sign <= 1; sign += 2) {
                    // Effectively final copies of the loop variables for the lambda.
                    int r = row, a = axis, s = sign;
                    addRenderableWidget(Button.builder(Component.literal(ROWS[row] + " " + "XYZ".charAt(axis) + (sign < 0 ? " -" : " +")), b -> {
                        double[] values = values(r);
                        double next = values[a] + s * STEPS[r];
                        // Rotation wraps past ±180: 180 + 15 = 195 becomes −165, and −195 becomes
                        // 165, while exactly ±180 stays. Size cannot drop below 0.5: 0.5 − 0.5 = 0
                        // is raised back to 0.5.
                        values[a] = r == 2 ? Math.max(STEPS[2], next) : r == 1 && Math.abs(next) > 180 ? next - Math.signum(next) * 360 : next;
                    }).bounds(width / 2 - 165 + axis * 112 + (sign > 0 ? 54 : 0), 58 + row * 44, 52, 20).build());
                }
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose()).bounds(width / 2 - 60, height - 25, 120, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        JungleTheme.screen(graphics, width, height, RealmScreen.menuSettings().highContrast());
        graphics.centeredText(font, "TRANSFORM · " + cube.id, width / 2, 12, 0xFFFFD565);
        for (int row = 0; row < 3; row++) {
            double[] values = values(row);
            // Labels sit at y 46, 90 and 134, each 12 pixels above its row of buttons.
            graphics.text(font, String.format(Locale.ROOT, "%s: %.1f, %.1f, %.1f", ROWS[row], values[0], values[1], values[2]), width / 2 - 165, 46 + row * 44, 0xFFF5F0D9);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override public void onClose() { minecraft.setScreenAndShow(parent); }
}
