/*
 * Makes the side info panel of the NeoForge mod list follow the screen width. When the panel is
 * built it finds two unnamed layout pieces: the zero-height width spacer inside the scroll content
 * and the single EqualSpacingLayout action row. It throws if either is missing or appears twice,
 * then registers itself with the screen through ModsLayoutBridge.Host. The screen then calls
 * resize with its width, which clamps a new panel width and pushes it into every width-bearing
 * element, text widget and button before updating and re-arranging the content.
 */
package com.raldelor.ui.mixin;

import com.raldelor.ui.compat.ModsLayoutBridge;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.FocusableTextWidget;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.ScrollableLayout;
import net.minecraft.client.gui.layouts.EqualSpacingLayout;
import net.minecraft.client.gui.layouts.FrameLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.layouts.SpacerElement;
import net.neoforged.neoforge.client.gui.modlist.ModListScreen;
import net.neoforged.neoforge.client.gui.widget.BackgroundWithPipingWidget;
import net.neoforged.neoforge.client.gui.widget.SolidColorWidget;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.neoforged.neoforge.client.gui.modlist.ModListScreen$ModInfoPanel", remap = false)
abstract class ResponsiveModsPanelMixin implements ModsLayoutBridge.Panel {
    @Shadow @Final @Mutable private int width;
    @Shadow @Final private LinearLayout mainLayout;
    @Shadow @Final private FrameLayout contentFrame;
    @Shadow @Final private ScrollableLayout scrollableContentContainer;
    @Shadow @Final private BackgroundWithPipingWidget backgroundWithPipingWidget;
    @Shadow @Final private MultiLineTextWidget displayNameWidget, idAndVersionWidget, newerVersionWidget, licenseWidget, authorsWidget, creditsWidget, descriptionWidget;
    @Shadow @Final private Button newerVersionButton, homepageButton, issuesButton, configButton;
    @Shadow @Final private SolidColorWidget separator;
    @Shadow public abstract void update();

    /**
     * Spacer that sets the scroll content's width; found once at construction and resized through
     * the spacer accessor.
     */
    @Unique private SpacerElement primalrealms$contentWidth;
    /**
     * Action row layout; its width field is written through the layout accessor because it has no
     * public setter used here.
     */
    @Unique private EqualSpacingLayout primalrealms$actions;

    @Inject(method = "<init>(Lnet/neoforged/neoforge/client/gui/modlist/ModListScreen;II)V", at = @At("TAIL"), require = 1)
    private void primalrealms$capture(ModListScreen screen, int initialWidth, int height, CallbackInfo callback) {
        // The content width spacer is the zero-height spacer created with the panel's initial width.
        ((ModsScrollableContentAccess) this.scrollableContentContainer).primalrealms$content().visitChildren(child -> {
            if (child instanceof SpacerElement spacer && spacer.getWidth() == initialWidth && spacer.getHeight() == 0) {
                // A second match would leave it unclear which spacer controls width, so
                // construction fails instead of guessing.
                if (this.primalrealms$contentWidth != null) throw new IllegalStateException("Ambiguous Mods width spacer");
                this.primalrealms$contentWidth = spacer;
            }
        });
        // Only the main layout's direct visit is searched; exactly one EqualSpacingLayout must be
        // found.
        this.mainLayout.visitChildren(child -> {
            if (child instanceof EqualSpacingLayout actions) {
                if (this.primalrealms$actions != null) throw new IllegalStateException("Ambiguous Mods action row");
                this.primalrealms$actions = actions;
            }
        });
        // Both handles must exist before resize can work, so an unexpected layout stops at
        // construction and the panel is never registered with the screen.
        if (this.primalrealms$contentWidth == null || this.primalrealms$actions == null) throw new IllegalStateException("Unsupported Mods layout");
        ((ModsLayoutBridge.Host) screen).primalrealms$panel(this);
    }

    @Override
    public void primalrealms$resize(int screenWidth) {
        // The panel takes what is left after 183 pixels, within 32 to 250: a width of 350 gives
        // 167, 500 gives 250, and 200 gives 17, raised to 32.
        int nextWidth = Math.max(32, Math.min(250, screenWidth - 183));
        // Repeated repositions at the same screen width leave the panel as it is.
        if (nextWidth == this.width) return;
        this.width = nextWidth;
        ((ModsSpacerWidthAccess) this.primalrealms$contentWidth).primalrealms$width(nextWidth);
        ((ModsLayoutWidthAccess) this.primalrealms$actions).primalrealms$width(nextWidth);
        this.contentFrame.setMinWidth(nextWidth);
        // The piped background is 4 wider than the content, and the separator is 8 narrower but at
        // least 1.
        this.backgroundWithPipingWidget.setWidth(nextWidth + 4);
        this.separator.setWidth(Math.max(1, nextWidth - 8));
        // FocusableTextWidget keeps its own maxWidth, so it is set through the accessor and
        // re-measured with updateWidth. Plain multi-line widgets take setMaxWidth.
        for (MultiLineTextWidget text : new MultiLineTextWidget[] { displayNameWidget, idAndVersionWidget, newerVersionWidget, licenseWidget, authorsWidget, creditsWidget, descriptionWidget }) {
            if (text instanceof FocusableTextWidget focusable) {
                ((ModsFocusableWidthAccess) focusable).primalrealms$maxWidth(nextWidth);
                focusable.updateWidth();
            } else text.setMaxWidth(nextWidth);
        }
        // The three action buttons share the row: at width 167 each is 54, and 3 × 54 = 162 leaves
        // room between them.
        int actionWidth = Math.max(1, nextWidth / 3 - 1);
        this.homepageButton.setWidth(actionWidth);
        this.issuesButton.setWidth(actionWidth);
        this.configButton.setWidth(actionWidth);
        // The newer-version button spans the panel but is never wider than 150.
        this.newerVersionButton.setWidth(Math.min(150, nextWidth));
        // After update, the scroll content is re-arranged so its children take the new spacer and
        // widget widths.
        this.update();
        ((ModsScrollableContentAccess) this.scrollableContentContainer).primalrealms$content().arrangeElements();
    }
}
