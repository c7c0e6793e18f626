/*
 * Lays out the styles from WardrobeSettings.STYLE_ORDER as a two-row grid of scaled preview
 * images, each with a name button under it, and pages through them. The column count, and so the
 * page size, follows the screen width, and init recalculates the page through CataloguePaging when
 * that size may have changed. The page buttons rebuild all widgets, and focus is restored on the
 * next tick so a keyboard user stays on a paging button.
 */
package com.raldelor.ui;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Paged grid of wardrobe designs; selecting one passes its name back and closes the screen. */
public final class WardrobeCatalogueScreen extends Screen {
  private final Screen parent;
  private final Consumer<String> select;
  private int page;
  private int lastCapacity;
  private int focusAfterRebuild;
  private Button previous;
  private Button next;

  public WardrobeCatalogueScreen(Screen parent, Consumer<String> select) {
    super(Component.literal("BlockMonkey catalogue · 20 designs"));
    this.parent = parent;
    this.select = select;
  }

  /**
   * Four columns from 460 pixels wide, otherwise three; with two rows a page holds 8 or 6 designs.
   */
  private int columns() {
    return width >= 460 ? 4 : 3;
  }

  private int perPage() {
    return columns() * 2;
  }

  /**
   * Capped at 130; with height capped at 100, width 500 and height 300 give cells of 121 by 100.
   */
  private int cellWidth() {
    return Math.min(130, (width - 16) / columns());
  }

  private int cellHeight() {
    return Math.min(100, (height - 80) / 2);
  }

  @Override
  protected void init() {
    int perPage = perPage();
    // lastCapacity is the page size the current page was counted in, zero before the first init,
    // so rebase gets the old and new sizes after a resize changes the column count.
    page = CataloguePaging.rebase(
        page, lastCapacity == 0 ? perPage : lastCapacity, perPage, WardrobeSettings.STYLE_ORDER.size());
    lastCapacity = perPage;
    int cellWidth = cellWidth();
    int cellHeight = cellHeight();
    // Centres the grid; with the example sizes left is (500 - 484) / 2 = 8.
    int left = (width - columns() * cellWidth) / 2;
    for (int index = 0; index < perPage(); index++) {
      int styleIndex = page * perPage() + index;
      if (styleIndex >= WardrobeSettings.STYLE_ORDER.size()) break;
      final String style = WardrobeSettings.STYLE_ORDER.get(styleIndex);
      // Each button sits in the last 21 pixels of its cell, under the preview, and underscores in
      // the style name show as spaces.
      addRenderableWidget(Button.builder(Component.literal(style.replace('_', ' ')), button -> {
            select.accept(style);
            onClose();
          })
          .bounds(
              left + index % columns() * cellWidth + 2,
              35 + index / columns() * cellHeight + cellHeight - 21,
              cellWidth - 4,
              20)
          .build());
    }
    previous =
        addRenderableWidget(Button.builder(Component.literal("Previous"), b -> changePage(-1))
            .bounds(8, height - 27, 80, 20)
            .build());
    // Previous is disabled on page 0 because going back stops there; Next stays active because
    // going forward wraps.
    previous.active = page > 0;
    next =
        addRenderableWidget(Button.builder(Component.literal("Next"), b -> changePage(1))
            .bounds(width - 88, height - 27, 80, 20)
            .build());
    addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
        .bounds(width / 2 - 35, height - 27, 70, 20)
        .build());
  }

  private void changePage(int direction) {
    // Going forward wraps past the last page to page 0; going back clamps at 0.
    page = direction > 0
        ? (page + 1) % CataloguePaging.pages(WardrobeSettings.STYLE_ORDER.size(), perPage())
        : Math.max(0, page - 1);
    rebuildWidgets();
    // rebuildWidgets replaces the buttons, so the wanted focus is stored here and applied in tick.
    focusAfterRebuild = direction;
  }

  @Override
  public void tick() {
    super.tick();
    if (focusAfterRebuild == 0) return;
    // Going back focuses Previous unless page 0 made it inactive, in which case Next gets focus;
    // narration then announces the new page.
    setFocused(focusAfterRebuild < 0 && previous.active ? previous : next);
    focusAfterRebuild = 0;
    triggerImmediateNarration(false);
  }

  @Override
  public Component getNarrationMessage() {
    return Component.literal("BlockMonkey catalogue. Page " + (page + 1) + " of "
        + CataloguePaging.pages(WardrobeSettings.STYLE_ORDER.size(), perPage()) + ". "
        + WardrobeSettings.STYLE_ORDER.size()
        + " designs. Previous and Next change pages. Select a design to return.");
  }

  @Override
  public void extractRenderState(
      GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    JungleTheme.screen(graphics, width, height, false);
    graphics.centeredText(font, "BLOCKMONKEY · ALL 20 DESIGNS", width / 2, 12, 0xFFFFD565);
    graphics.centeredText(
        font,
        "Page " + (page + 1) + " / "
            + CataloguePaging.pages(WardrobeSettings.STYLE_ORDER.size(), perPage()),
        width / 2,
        24,
        0xFFF5F0D9);
    int cellWidth = cellWidth();
    int cellHeight = cellHeight();
    int left = (width - columns() * cellWidth) / 2;
    // Leaves 23 pixels of each cell for the button; a 121 by 100 cell gets a 77-pixel square
    // preview.
    int previewSize = Math.min(cellHeight - 23, cellWidth - 6);
    for (int slot = 0; slot < perPage(); slot++) {
      int designIndex = page * perPage() + slot;
      if (designIndex >= WardrobeSettings.STYLE_ORDER.size()) break;
      Identifier identifier = Identifier.fromNamespaceAndPath("primalrealms_ui",
          "textures/catalogue/" + WardrobeSettings.STYLE_ORDER.get(designIndex) + ".png");
      // The whole 192×192 texture is scaled into the previewSize-by-previewSize square.
      graphics.blit(RenderPipelines.GUI_TEXTURED, identifier,
          left + slot % columns() * cellWidth + (cellWidth - previewSize) / 2,
          35 + (slot / columns()) * cellHeight, 0.0F, 0.0F, previewSize, previewSize, 192, 192, 192, 192);
    }
    super.extractRenderState(graphics, mouseX, mouseY, partialTick);
  }

  @Override
  public void onClose() {
    minecraft.setScreenAndShow(parent);
  }
}
