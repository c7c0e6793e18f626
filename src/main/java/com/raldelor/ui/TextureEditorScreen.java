/*
 * Edits the six 32×32 faces of a wardrobe cube, with mouse and keyboard input both driving a
 * FaceEditor and each change stored back into the cube through sync. Clicks and drags on the
 * canvas paint connected line segments or sample colours. The arrow keys move a cell cursor, and
 * Space or Enter applies the tool there. Buttons on the right half switch faces and tools or run
 * whole-face operations. The canvas widget only draws the cursor outline and handles keys, while
 * the screen's own render pass draws the pixels and the palette strip.
 */
package com.raldelor.ui;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class TextureEditorScreen extends Screen {
  private final Screen parent;
  private final WardrobeModel.Cube cube;
  private final FaceEditor editor;
  /**
   * Index into FACE_NAMES; 4 opens the editor on the front face.
   */
  private int face = 4;
  /**
   * Selected ARGB colour; it starts equal to the second palette entry.
   */
  private int color = 0xFFFFD565;
  private boolean eyedropper;
  private EditBox custom;
  private String message = "";
  /**
   * Last painted cell of the current mouse stroke; -1 means no segment has been drawn yet, and
   * strokeY is only read while strokeX is set.
   */
  private int strokeX = -1;
  private int strokeY = -1;
  /**
   * Keyboard cursor cell on the canvas, kept within 0 to 31 on both axes.
   */
  private int cursorX;
  private int cursorY;
  private AbstractWidget canvas;
  /**
   * Swatches cycled by Page Up and Page Down; the last entry is fully transparent and is drawn as
   * a grey swatch.
   */
  private static final int[] PALETTE = {
    0xFFF5F0D9,
    0xFFFFD565,
    0xFF176A4C,
    0xFF0C332C,
    0xFF79512E,
    0xFF361A06,
    0xFFF472B6,
    0xFF38BDF8,
    0xFFEF4444,
    0xFF000000,
    0xFFFFFFFF,
    0x00000000
  };

  public TextureEditorScreen(Screen parent, WardrobeModel.Cube cube) {
    super(Component.literal("Six-face texture editor"));
    this.parent = parent;
    this.cube = cube;
    editor = new FaceEditor(cube.pixels);
  }

  /**
   * Stores the editor's faces into the cube so the cube reflects every edit; it runs after each
   * control action, each pencil change and on close.
   */
  private void sync() {
    cube.pixels = editor.getFacesCopy();
  }

  private static final String[] FACE_NAMES = {
    "+X right", "-X left", "+Y top", "-Y bottom", "+Z front", "-Z back"
  };

  /**
   * Spoken summary read out after each control button and included in the screen narration.
   */
  private String editorState() {
    return "Face: " + FACE_NAMES[face]
        + ". Tool: " + (eyedropper ? "Eyedropper" : "Pencil")
        + ". ARGB: " + String.format(Locale.ROOT, "%08X", color)
        + (message.isEmpty() ? "" : ". " + message);
  }

  /**
   * Adds a button to a two-column grid on the right half; for width 400 the columns start at x 204
   * and 300 with 92-pixel buttons, and rows step by 22 from y 33. After the action the cube is
   * synced, and the new state is spoken only while this screen is still the one shown.
   */
  private void control(int row, int column, String label, Runnable runnable) {
    int left = width / 2 + 4;
    int buttonWidth = Math.max(65, (width - left - 12) / 2);
    // The face-step buttons get spoken names instead of their symbol labels.
    String narrationLabel = label.equals("Face -") ? "Previous face"
        : (label.equals("Face +") ? "Next face" : label);
    addRenderableWidget(Button.builder(Component.literal(label), button -> {
          runnable.run();
          sync();
          if (minecraft.gui.screen() == this) {
            minecraft.getNarrator().saySystemNow(Component.literal(editorState()));
          }
        })
        .bounds(left + column * (buttonWidth + 4), 33 + row * 22, buttonWidth, 20)
        .createNarration(supplier ->
            Component.literal(narrationLabel))
        .build());
  }

  @Override
  public Component getNarrationMessage() {
    return Component.literal("Six-face texture editor. " + editorState()
        + ". Canvas: arrows move, Space paints or samples, Page Up and Page Down choose palette colours. Tab moves to other controls.");
  }

  /**
   * Coordinates are reported one-based, so the top-left cell reads as column 1, row 1.
   */
  private String cursorState() {
    return "Column " + (cursorX + 1) + ", row " + (cursorY + 1)
        + ". Pixel ARGB: " + String.format(Locale.ROOT, "%08X",
             editor.eyedropper(face, cursorX, cursorY))
        + ". Selected ARGB: " + String.format(Locale.ROOT, "%08X", color);
  }

  /**
   * Closes any unfinished mouse stroke first. The eyedropper then copies the cell colour into the
   * hex box, or the pencil sets that one cell inside its own begin and end stroke pair.
   */
  private void keyboardPaint() {
    editor.endStroke();
    strokeX = -1;
    if (eyedropper) {
      color = editor.eyedropper(face, cursorX, cursorY);
      custom.setValue(String.format(Locale.ROOT, "%08X", color));
    } else {
      editor.beginStroke();
      editor.line(face, cursorX, cursorY, cursorX, cursorY, color);
      editor.endStroke();
      sync();
    }
    minecraft.getNarrator().saySystemNow(Component.literal(cursorState()));
  }

  @Override
  public void resize(int newWidth, int newHeight) {
    // super.resize rebuilds the widgets, so focus is noted first; custom survives the rebuild,
    // while canvas is replaced, so focus goes to the new canvas.
    boolean focusedCustom = custom != null && getFocused() == custom;
    boolean focusedCanvas = canvas != null && getFocused() == canvas;
    super.resize(newWidth, newHeight);
    if (focusedCustom) setFocused(custom);
    else if (focusedCanvas) setFocused(canvas);
  }

  @Override
  protected void init() {
    // The canvas is a 32-cell square at (8, 34) with the cell size from scale(); 5 pixels per cell
    // gives 160×160.
    int cell = scale();
    canvas = addRenderableWidget(new AbstractWidget(
        8, 34, 32 * cell, 32 * cell, Component.literal("Texture canvas")) {
      @Override
      protected void extractWidgetRenderState(
          GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // One-pixel outline drawn only when the canvas has keyboard focus, white on the top and
        // left, black on the bottom and right.
        if (!isFocused()) return;
        int x = 8 + cursorX * cell;
        int y = 34 + cursorY * cell;
        graphics.fill(x, y, x + cell, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y + cell - 1, x + cell, y + cell, 0xFF000000);
        graphics.fill(x, y, x + 1, y + cell, 0xFFFFFFFF);
        graphics.fill(x + cell - 1, y, x + cell, y + cell, 0xFF000000);
      }

      @Override
      protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE,
            Component.literal("Texture canvas. " + cursorState()));
        output.add(NarratedElementType.USAGE,
            Component.literal(
                "Arrows move. Space paints or samples. Page Up and Page Down choose colours. Tab leaves canvas."));
      }

      @Override
      public boolean keyPressed(KeyEvent event) {
        // Any key not handled below returns false, so Tab and other navigation still reach the
        // screen.
        if (!isFocused()) return false;
        int key = event.input();
        if (key == 263) cursorX = Math.max(0, cursorX - 1); // left
        else if (key == 262) cursorX = Math.min(31, cursorX + 1); // right
        else if (key == 265) cursorY = Math.max(0, cursorY - 1); // up
        else if (key == 264) cursorY = Math.min(31, cursorY + 1); // down
        else if (key == 266 || key == 267) { // page up, page down
          // A colour missing from the palette, such as one typed in the hex box, has no index, so
          // Page Down jumps to the first swatch and Page Up to the last. Otherwise floorMod wraps,
          // so Page Up from index 0 reaches index 11.
          int colourIndex = -1;
          for (int i = 0; i < PALETTE.length; i++)
            if (PALETTE[i] == color) {
              colourIndex = i;
              break;
            }
          int delta = key == 267 ? 1 : -1;
          color = PALETTE[colourIndex < 0
              ? (delta > 0 ? 0 : PALETTE.length - 1)
              : Math.floorMod(colourIndex + delta, PALETTE.length)];
          custom.setValue(String.format(Locale.ROOT, "%08X", color));
        } else if (key == 32 || key == 335 || key == 257) { // space, keypad enter, enter
          // Returns straight away because keyboardPaint already speaks the cursor state.
          keyboardPaint();
          return true;
        } else
          return false;
        minecraft.getNarrator().saySystemNow(Component.literal(cursorState()));
        return true;
      }
    });
    // Adding 5 modulo 6 steps back one face, so face 0 wraps to 5.
    control(0, 0, "Face -", () -> face = (face + 5) % 6);
    control(0, 1, "Face +", () -> face = (face + 1) % 6);
    control(1, 0, "Pencil", () -> {
      eyedropper = false;
      message = "Pencil selected.";
    });
    control(1, 1, "Eyedropper", () -> {
      eyedropper = true;
      message = "Eyedropper selected.";
    });
    control(2, 0, "Fill face", () -> editor.fill(face, color));
    control(2, 1, "Mirror face", () -> editor.horizontalMirror(face));
    control(3, 0, "Copy to all", () -> editor.copyToAll(face));
    control(3, 1, "Undo", () -> editor.undo());
    control(4, 0, "Redo", () -> editor.redo());
    // The hex box is built once and only moved on later init calls, so its text survives a resize;
    // y 143 is the row 5 slot left free between the button rows.
    if (custom == null) {
      custom = new EditBox(font, width / 2 + 4, 143, Math.max(90, width / 2 - 16), 20,
          Component.literal("ARGB hexadecimal colour"));
      custom.setMaxLength(8);
      custom.setValue(String.format(Locale.ROOT, "%08X", color));
    } else {
      custom.setX(width / 2 + 4);
      custom.setY(143);
      custom.setWidth(Math.max(90, width / 2 - 16));
    }
    addRenderableWidget(custom);
    // The pattern admits exactly eight hex digits. Long.parseLong is needed because values from
    // 80000000 up exceed int, and the cast keeps the low 32 bits, so FF000000 becomes opaque
    // black. On failure the colour is unchanged and only the message is set.
    control(6, 0, "Use ARGB", () -> {
      try {
        if (!custom.getValue().matches("[0-9a-fA-F]{8}")) throw new NumberFormatException();
        color = (int) Long.parseLong(custom.getValue(), 16);
        message = "";
      } catch (NumberFormatException e) {
        message = "Enter 8 ARGB hex digits.";
      }
    });
    addRenderableWidget(Button.builder(Component.literal("Back · edits kept"),
            button -> onClose()).bounds(8, height - 25, 145, 20).build());
  }

  /**
   * Fits 32 cells into the left half less 16 pixels and into the height less 85, never below 1;
   * width 400 and height 300 give min(5, 6) = 5.
   */
  private int scale() {
    return Math.max(1, Math.min((width / 2 - 16) / 32, (height - 85) / 32));
  }

  /**
   * Horizontal step per palette swatch, clamped to 3..14; width 400 gives 184 / 12 = 15, which is
   * clamped to 14.
   */
  private int palettePitch() {
    return Math.max(3, Math.min(14, (width / 2 - 16) / PALETTE.length));
  }

  private boolean paint(MouseButtonEvent event, boolean newStroke) {
    int scale = scale();
    // Math.floor keeps points left of or above the canvas negative: with scale 5, x = 7 gives
    // -0.2, which floors to -1, while a plain int cast would give cell 0.
    int px = (int) Math.floor((event.x() - 8) / scale);
    int py = (int) Math.floor((event.y() - 34) / scale);
    // Leaving the canvas clears the stroke point, so re-entering during a drag starts at the new
    // cell instead of joining across the gap.
    if (px < 0 || py < 0 || px >= 32 || py >= 32) {
      strokeX = -1;
      return false;
    }
    // Only the left (0) and right (1) buttons act. The right one always samples instead of painting.
    if (event.button() != 0 && event.button() != 1) return false;
    cursorX = px;
    cursorY = py;
    if (eyedropper || event.button() == 1) {
      color = editor.eyedropper(face, px, py);
      custom.setValue(String.format("%08X", color));
    } else {
      // A line from the previous stroke cell to the current one fills the cells that a fast drag
      // skips between events; the first event of a stroke draws a single cell.
      if (newStroke) {
        editor.beginStroke();
        strokeX = -1;
      }
      editor.line(face, strokeX < 0 ? px : strokeX, strokeX < 0 ? py : strokeY, px, py, color);
      strokeX = px;
      strokeY = py;
      sync();
    }
    return true;
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    editor.endStroke();
    strokeX = -1;
    int paletteTop = height - 49;
    int palettePitch = palettePitch();
    // The hit band is 14 pixels tall and one pitch per swatch, so the 2-pixel gaps between drawn
    // swatches still pick the swatch to their left.
    if (event.y() >= paletteTop
        && event.y() < paletteTop + 14
        && event.x() >= 8
        && event.x() < 8 + PALETTE.length * palettePitch) {
      color = PALETTE[(int) (event.x() - 8) / palettePitch];
      custom.setValue(String.format(Locale.ROOT, "%08X", color));
      // Focus moves to the canvas so the keyboard can carry on with the picked colour.
      setFocused(canvas);
      minecraft.getNarrator().saySystemNow(Component.literal("Selected ARGB: "
          + String.format(Locale.ROOT, "%08X", color)
          + ". " + cursorState()));
      return true;
    }
    if (paint(event, true)) {
      setFocused(canvas);
      // Dragging is only tracked for the left button, because sampling with the right one is a single action.
      setDragging(event.button() == 0);
      return true;
    }
    return super.mouseClicked(event, doubleClick);
  }

  @Override
  public boolean mouseDragged(MouseButtonEvent event, double mouseX, double mouseY) {
    // A drag only extends the stroke while on the canvas; newStroke false keeps the current stroke
    // open.
    return paint(event, false) || super.mouseDragged(event, mouseX, mouseY);
  }

  @Override
  public boolean mouseReleased(MouseButtonEvent event) {
    // This is true only if the stroke drew at least one cell, so such a release counts as handled.
    boolean hadStroke = strokeX >= 0;
    editor.endStroke();
    strokeX = -1;
    boolean mouseReleased = super.mouseReleased(event);
    setDragging(false);
    return mouseReleased || hadStroke;
  }

  @Override
  public void extractRenderState(
      GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    JungleTheme.screen(graphics, width, height, false);
    graphics.centeredText(font, "32×32 · "
            + FACE_NAMES[face],
        width / 2, 12, 0xFFFFD565);
    int scale = scale();
    // Pixels are row-major, 32 per row, and fully transparent ones show as a two-grey
    // checkerboard.
    int[] faceCopy = editor.getFaceCopy(face);
    for (int row = 0; row < 32; row++)
      for (int col = 0; col < 32; col++) {
        int argb = faceCopy[row * 32 + col];
        if (argb >>> 24 == 0) argb = (col + row) % 2 == 0 ? 0xFFAAAAAA : 0xFF777777;
        graphics.fill(8 + col * scale, 34 + row * scale, 8 + (col + 1) * scale,
            34 + (row + 1) * scale, argb);
      }
    int palettePitch = palettePitch();
    for (int i = 0; i < PALETTE.length; i++)
      graphics.fill(8 + i * palettePitch,
          height - 49,
          8 + i * palettePitch + palettePitch - 2,
          height - 37,
          PALETTE[i] == 0 ? 0xFF777777 : PALETTE[i]);
    if (canvas.isFocused())
      graphics.text(font,
          font.plainSubstrByWidth("Pixel " + (cursorX + 1) + "," + (cursorY + 1) + " - arrows/Space",
              Math.max(1, width / 2 - 20)),
          8, height - 76, 0xFFF5F0D9);
    graphics.text(font, font.plainSubstrByWidth(message, Math.max(1, width / 2 - 20)),
        8, height - 64, 0xFFFFD565);
    // Widgets are drawn last, so the cursor outline sits over the pixels.
    super.extractRenderState(graphics, mouseX, mouseY, partialTick);
  }

  @Override
  public void onClose() {
    // Ends the open stroke and syncs before control returns to the parent screen.
    editor.endStroke();
    sync();
    minecraft.setScreenAndShow(parent);
  }
}
