/*
 * Shows the hub introduction in two modes. In arrival mode, made through the package constructors,
 * it ends by passing the finish callback a play-now flag. In review mode, made by reopen, it
 * returns to the parent screen. Its buttons open the guide or wardrobe page of RealmScreen with
 * this screen as the parent. complete lets the callback run once at most, so a button click and a
 * close can't both finish the intro. In arrival mode an optional predicate is tested on shown
 * frames until it returns true.
 */
package com.raldelor.ui;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class HubArrivalScreen extends Screen {
  private static final String HELP =
      "Monkey Plaza is the safe hub. Read Field Guide for rules and help. Choose your BlockMonkey now or later.";
  /**
   * Gets true for "Play now; choose later", "Back" and closing, and false for "Continue".
   */
  private final Consumer<Boolean> finish;
  private final boolean review;
  private boolean finished;
  /**
   * Holds the predicate's last answer, so a false answer means the predicate is tried again on the
   * next shown frame.
   */
  private boolean renderReported;
  private final Predicate<HubArrivalScreen> rendered;
  /**
   * Set only through reopen; elsewhere it is null, and introParent exposes it.
   */
  private final Screen reviewParent;

  HubArrivalScreen(Consumer<Boolean> onFinish) {
    this(onFinish, false, null, null);
  }

  HubArrivalScreen(Consumer<Boolean> onFinish, Predicate<HubArrivalScreen> rendered) {
    this(onFinish, false, rendered, null);
  }

  private HubArrivalScreen(Consumer<Boolean> finish, boolean review,
      Predicate<HubArrivalScreen> rendered, Screen reviewParent) {
    super(Component.literal(review ? "Hub introduction" : "Welcome to Monkey Plaza"));
    this.finish = finish;
    this.review = review;
    this.rendered = rendered;
    this.reviewParent = reviewParent;
  }

  /**
   * The callback ignores its flag and shows parent, so Back and Escape both lead to the same
   * screen.
   */
  static HubArrivalScreen reopen(Screen parent) {
    return new HubArrivalScreen(played -> Minecraft.getInstance().setScreenAndShow(parent),
        true, null, parent);
  }

  Screen introParent() { return reviewParent; }

  @Override
  protected void init() {
    // Caps buttons at 220 wide and keeps a 12-pixel margin on narrow screens: width 200 gives a
    // 176-wide button at left 12.
    int buttonWidth = Math.min(220, width - 24);
    int left = (width - buttonWidth) / 2;
    // Stacks three 20-high buttons 24 apart, so the last one ends 14 pixels above the bottom edge.
    int top = height - 82;
    addRenderableWidget(Button.builder(Component.literal("Read Field Guide"),
        button -> minecraft.setScreenAndShow(
            new RealmScreen(this, RealmScreen.Page.GUIDE))).bounds(left, top, buttonWidth, 20).build());
    // In review mode this button opens the wardrobe page. In arrival mode it finishes with
    // play-now false.
    addRenderableWidget(Button.builder(Component.literal(review ? "Select Skin" : "Continue"),
        button -> {
          if (review) minecraft.setScreenAndShow(
              new RealmScreen(this, RealmScreen.Page.WARDROBE));
          else complete(false);
        }).bounds(left, top + 24, buttonWidth, 20).build());
    addRenderableWidget(Button.builder(Component.literal(review ? "Back" : "Play now; choose later"),
        button -> complete(true)).bounds(left, top + 48, buttonWidth, 20).build());
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    JungleTheme.screen(graphics, width, height, RealmScreen.menuSettings().highContrast());
    graphics.centeredText(font, review ? "MONKEY PLAZA GUIDE" : "WELCOME TO MONKEY PLAZA",
        width / 2, 22, 0xFFFFD565);
    int y = 84;
    // Math.max keeps the wrap width positive on very narrow screens. Lines are placed 11 pixels
    // apart, starting at 84.
    for (FormattedCharSequence line : font.split(Component.literal(HELP), Math.max(1, width - 32))) {
      graphics.text(font, line, 16, y, 0xFFF5F0D9);
      y += 11;
    }
    // Called after the background and text, so the widgets are extracted over them.
    super.extractRenderState(graphics, mouseX, mouseY, delta);
    // Reports the first frame actually shown for the arrival intro only.
    if (!review && !renderReported && rendered != null
        && minecraft.gui.screen() == this && minecraft.gui.overlay() == null) {
      // The frame only counts when this screen is current and no overlay covers it.
      renderReported = rendered.test(this);
    }
  }

  private void complete(boolean playNow) {
    // Guards against a second finish, for example Escape after a button has already completed the
    // intro.
    if (finished) return;
    finished = true;
    finish.accept(playNow);
  }

  /**
   * Closing counts as play now. In review mode it returns to the parent like Back.
   */
  @Override
  public void onClose() { complete(true); }

  @Override
  public Component getNarrationMessage() {
    // Narration reads the same help text as the screen, after a heading chosen by mode.
    return Component.literal((review ? "Hub introduction. "
        : "Welcome to Monkey Plaza. ") + HELP);
  }
}
