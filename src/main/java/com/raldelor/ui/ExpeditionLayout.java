/*
 * Computes screen-proportional rectangles for three centred buttons, a bottom-right preview with
 * badge strip, an enclosing footer panel, and a logo width.
 */
package com.raldelor.ui;

public record ExpeditionLayout(ExpeditionLayout.Rect footer, ExpeditionLayout.Rect[] buttons,
        ExpeditionLayout.Rect preview, ExpeditionLayout.Rect badge, int logoWidth) {
    public record Rect(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }
    }

    public static ExpeditionLayout at(int width, int height) {
        // Below 320 by 240 the layout is rejected rather than squeezed.
        if (width < 320 || height < 240) throw new IllegalArgumentException("Minecraft minimum GUI size required");
        // At 640 by 480: buttons 147 wide and 42 high (480/11 is 43, capped), spaced 8 apart from
        // y 187.
        int buttonWidth = Math.min(220, Math.max(128, width * 23 / 100));
        int buttonHeight = Math.min(42, Math.max(26, height / 11));
        int x = (width - buttonWidth) / 2;
        int firstY = Math.max(92, height * 39 / 100);
        int gap = Math.max(6, buttonHeight / 5);
        Rect[] buttons = new Rect[3];
        for (int index = 0; index < buttons.length; index++)
            buttons[index] = new Rect(x, firstY + index * (buttonHeight + gap), buttonWidth, buttonHeight);
        int previewSize = Math.min(132, Math.max(76, Math.min(width / 5, height / 3)));
        Rect preview = new Rect(width - previewSize - 12, height - previewSize - 50, previewSize, previewSize);
        Rect badge = new Rect(preview.x() + 4, preview.bottom() - 14, preview.width() - 8, 12);
        // The footer starts at whichever of button column and preview is further left, and ends at
        // whichever is lower.
        int footerLeft = Math.min(x - 4, preview.x());
        int footerBottom = Math.max(buttons[2].bottom() + 12, preview.bottom());
        Rect footer = new Rect(footerLeft, firstY, width - footerLeft - 12, footerBottom - firstY);
        // Scales the space above the buttons by 1671/941, capped at 280 and width minus 32; height
        // 480 gives 310, so 280.
        int logo = Math.min(280, Math.min(width - 32, (firstY - 12) * 1671 / 941));
        return new ExpeditionLayout(footer, buttons, preview, badge, logo);
    }
}
