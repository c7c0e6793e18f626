/*
 * Builds a themed title menu on top of the inherited TitleScreen, placing everything from an
 * ExpeditionLayout computed for the current screen size. init must run before extractRenderState
 * because it sets that layout. init adds four transparent hit-area buttons over the layout's three
 * large buttons and the skin preview, a visible row of five utility buttons, and a transparent
 * credits button. extractRenderState draws the background, logo, footer and widgets, then paints
 * the large labels, outlines, skin texture, badge and footer text itself, using each hidden
 * button's hover or focus state to choose highlights. Each click opens another screen with this
 * one as parent, or stops the client.
 */
package com.raldelor.ui;

import com.mojang.realmsclient.RealmsMainScreen;
import com.raldelor.graphics.quality.GraphicsQualityScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.modlist.ModListScreen;

public final class JungleTitleScreen extends TitleScreen {
    /**
     * Transparent hit areas: indices 0 to 2 sit over the layout's large buttons and index 3 over
     * the skin preview; extractRenderState reads their hover state to draw outlines.
     */
    private final Button[] actions = new Button[4];
    private Button credits;
    /**
     * Set in init and read on every render, so rendering before init would dereference null.
     */
    private ExpeditionLayout layout;

    /**
     * Logo renderer passed to the super constructor; it sizes the logo against whatever screen is
     * currently shown, not only this one.
     */
    private static final class JungleLogo extends LogoRenderer {
        JungleLogo() { super(true); }

        public void extractRenderState(GuiGraphicsExtractor graphics, int screenWidth, float partialTick) {
            // Starts at 184 px but leaves 12 px per side on narrow screens, then shrinks below any
            // widget at least 150 px wide whose top is under y 28.
            int maxWidth = Math.min(184, screenWidth - 24);
            Screen current = Minecraft.getInstance().gui.screen();
            if (current != null) for (GuiEventListener child : current.children()) {
                if (child instanceof AbstractWidget widget && widget.getWidth() >= 150 && widget.getY() > 28) {
                    // Keep the logo above wide widgets while preserving its aspect ratio.
                    maxWidth = Math.min(maxWidth, (widget.getY() - 4) * 1671 / 941);
                }
            }
            JungleTheme.logo(graphics, screenWidth, 0, maxWidth);
        }
    }

    /**
     * Passes false to the inherited constructor along with the themed logo.
     */
    public JungleTitleScreen() { super(false, new JungleLogo()); }
    public JungleTitleScreen(boolean fadeIn) { this(); }
    public boolean nativeMenus() { return false; }

    @Override
    protected void init() {
        super.init();
        // super.init runs first so inherited setup still happens; clearing afterwards drops every
        // widget it added, leaving only the ones created below.
        clearWidgets();
        layout = ExpeditionLayout.at(width, height);

        // Shadows the field of the same name; the click lambdas capture this local array, while
        // the built buttons go into the field.
        var actions = new Runnable[]{
                () -> minecraft.setScreenAndShow(new JoinMultiplayerScreen(this)),
                () -> minecraft.setScreenAndShow(new RealmScreen(this, RealmScreen.Page.GUIDE)),
                () -> minecraft.setScreenAndShow(new OptionsScreen(this, minecraft.options)),
                () -> minecraft.setScreenAndShow(new WardrobeCatalogueScreen(
                        this,
                        RealmScreen::selectMenuSkin))
        };
        // These labels are carried by buttons drawn at zero alpha, so they are never seen; the
        // visible uppercase labels are painted in extractRenderState.
        var labels = new String[]{"Play Hub", "Field Guide", "Settings", "Select Skin  -  all 20 BlockMonkey designs"};
        for (int i = 0; i < 4; i++) {
            // The lambda needs an effectively final copy of the loop index.
            int action = i;
            // The fourth button uses the preview rectangle, so clicking the skin picture opens the
            // skin catalogue.
            var bounds = i < 3 ? layout.buttons()[i] : layout.preview();
            this.actions[i] = Button.builder(Component.literal(labels[i]), b -> actions[action].run())
                    .bounds(bounds.x(), bounds.y(), bounds.width(), bounds.height()).build();
            // Zero alpha hides the vanilla button art while it still takes clicks and focus.
            this.actions[i].setAlpha(0f);
            addRenderableWidget(this.actions[i]);
        }

        addUtilityActions();

        MutableComponent creditsText = Component.translatable("title.credits");
        int creditsWidth = font.width(creditsText);
        // Right-aligned 4 px from the edge, with x clamped to at least 4 and width capped at
        // screen width minus 8; the visible credits text is drawn separately in
        // extractRenderState.
        credits = Button.builder(creditsText, b -> minecraft.setScreenAndShow(new CreditsAndAttributionScreen(this)))
                .bounds(Math.max(4, width - creditsWidth - 4), height - 12, Math.min(creditsWidth, width - 8), 12)
                .build();
        credits.setAlpha(0f);
        addRenderableWidget(credits);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // High contrast swaps the landscape for a solid black fill.
        if (RealmScreen.menuSettings().highContrast()) graphics.fill(0, 0, width, height, 0xFF000000);
        else JungleTheme.landscape(graphics, width, height);
        JungleTheme.logo(graphics, width, 4, layout.logoWidth());
        JungleTheme.footer(graphics, layout);
        // Widgets draw before the custom labels and outlines so those land on top.
        for (Renderable widget : renderables) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);

        var labels = new String[]{"PLAY HUB", "FIELD GUIDE", "SETTINGS"};
        for (int i = 0; i < 3; i++) {
            var button = layout.buttons()[i];
            // Scale is 1 or 2, limited by both width and height. Example: if "FIELD GUIDE"
            // measures 60 px on a 200 by 40 button, (200 - 24) / 60 = 2 and (40 - 8) / 9 = 3, so
            // the scale is 2.
            int scale = Math.max(1, Math.min(2, Math.min((button.width() - 24) / font.width("FIELD GUIDE"), (button.height() - 8) / 9)));
            graphics.pose().pushMatrix();
            // The finally block pops the matrix even if text drawing throws, keeping the pose
            // stack balanced for later drawing.
            try {
                graphics.pose().translate(button.x() + button.width() / 2, button.y() + (button.height() - 9 * scale) / 2);
                graphics.pose().scale(scale, scale);
                graphics.centeredText(font, labels[i], 0, 0, 0xFFF5F0D9);
            } finally {
                graphics.pose().popMatrix();
            }
            if (actions[i].isHoveredOrFocused()) {
                outline(graphics, button);
                graphics.text(font, ">", button.x() + 9, button.y() + (button.height() - 9) / 2, 0xFFFFD565);
            }
        }

        var preview = layout.preview();
        // Largest square that fits in the preview with 12 px spare in each direction, never below
        // 16 px; the 192 by 192 texture is scaled onto it.
        int previewSize = Math.max(16, Math.min(preview.width() - 12, preview.height() - 12));
        // The texture path follows the style id from the current menu settings.
        Identifier texture = Identifier.fromNamespaceAndPath(
                "primalrealms_ui", "textures/catalogue/" + RealmScreen.menuSettings().styleId() + ".png");
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture,
                preview.x() + (preview.width() - previewSize) / 2, preview.y() + 3, 0f, 0f,
                previewSize, previewSize, 192, 192, 192, 192);
        if (actions[3].isHoveredOrFocused()) outline(graphics, layout.preview());

        var badge = layout.badge();
        graphics.fill(badge.x(), badge.y(), badge.right(), badge.bottom(), 0xFFFFD565);
        // Falls back to the shorter label when "SELECT SKIN" doesn't fit inside the badge with 4
        // px to spare.
        var badgeLabel = font.width("SELECT SKIN") <= badge.width() - 4 ? "SELECT SKIN" : "SKINS";
        graphics.centeredText(font, badgeLabel, badge.x() + badge.width() / 2, badge.y() + 2, 0xFF241004);

        MutableComponent creditsText = Component.translatable("title.credits");
        int available = width - font.width(creditsText) - 12;
        // The long version string is used only when it fits beside the credits text with 12 px
        // spare; otherwise just the number is shown.
        var version = font.width("26.3 \u00b7 Primal Realms") <= available ? "26.3 \u00b7 Primal Realms" : "26.3";
        graphics.text(font, version, 4, height - 10, 0xFFF5F0D9);
        graphics.text(
                font, creditsText, Math.max(4, width - font.width(creditsText) - 4), height - 10,
                credits.isHoveredOrFocused() ? 0xFFFFD565 : 0xFFF5F0D9);
    }

    /**
     * Lays out five equal-height buttons in one row 40 px above the bottom edge, sized from their
     * label widths.
     */
    private void addUtilityActions() {
        var labels = new String[]{"Worlds", "Mods", "Realms", "Graphics Quality", "Quit"};
        var commands = new Runnable[]{
                () -> minecraft.setScreenAndShow(new SelectWorldScreen(this)),
                () -> minecraft.setScreenAndShow(ModListScreen.create(this)),
                () -> minecraft.setScreenAndShow(new RealmsMainScreen(this)),
                () -> minecraft.setScreenAndShow(new GraphicsQualityScreen(this)),
                () -> minecraft.stop()
        };
        // Leaves an 8 px margin on each side and a 4 px gap between each pair of the five buttons.
        int available = width - 16 - 4 * (labels.length - 1);
        int desired = 0;
        for (var label : labels) desired += font.width(label) + 12;
        int extra = Math.max(0, available - desired);
        int x = 8;
        for (int i = 0; i < labels.length; i++) {
            int index = i;
            // Spare width is shared out evenly, with the remainder going one pixel each to the
            // first buttons. Example: extra 68 over 5 buttons gives 13 each, plus 1 for the first
            // three.
            int widgetWidth = font.width(labels[i]) + 12 + extra / labels.length + (i < extra % labels.length ? 1 : 0);
            // When labels don't fit, each width is scaled down by available over desired and
            // rounded down, so the row stays within the available width.
            if (desired > available) widgetWidth = (font.width(labels[i]) + 12) * available / desired;
            var button = Button.builder(Component.literal(labels[i]), b -> commands[index].run())
                    .bounds(x, height - 40, widgetWidth, 20).build();
            // Index 2 is Realms; it is disabled when the client doesn't allow Realms.
            if (i == 2) button.active = minecraft.allowsRealms();
            addRenderableWidget(button);
            x += widgetWidth + 4;
        }
    }

    /**
     * Draws a 1 px border just inside the rectangle in the highlight colour.
     */
    private static void outline(GuiGraphicsExtractor graphics, ExpeditionLayout.Rect rect) {
        graphics.fill(rect.x(), rect.y(), rect.right(), rect.y() + 1, 0xFFFFD565);
        graphics.fill(rect.x(), rect.bottom() - 1, rect.right(), rect.bottom(), 0xFFFFD565);
        graphics.fill(rect.x(), rect.y(), rect.x() + 1, rect.bottom(), 0xFFFFD565);
        graphics.fill(rect.right() - 1, rect.y(), rect.right(), rect.bottom(), 0xFFFFD565);
    }

    /**
     * Replaces the panorama with the themed background, passing the high-contrast setting.
     */
    protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {
        JungleTheme.background(graphics, width, height, RealmScreen.menuSettings().highContrast());
    }
}
