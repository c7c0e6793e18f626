// Stand-in for NeoForge's ModListScreen: a plain screen with the panel type the layout mixins reach into.
package net.neoforged.neoforge.client.gui.modlist;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.ScrollableLayout;
import net.minecraft.client.gui.layouts.FrameLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.widget.BackgroundWithPipingWidget;
import net.neoforged.neoforge.client.gui.widget.SolidColorWidget;

public class ModListScreen extends Screen {
    private final Screen parent;

    private ModListScreen(Screen parent) {
        super(Component.literal("Mods"));
        this.parent = parent;
    }

    public static ModListScreen create(Screen parent) { return new ModListScreen(parent); }

    @Override protected void repositionElements() { super.repositionElements(); }
    @Override public void onClose() { minecraft.setScreenAndShow(parent); }

    /** The selected mod's details (the stand-in never builds one). */
    class ModInfoPanel {
        private final int width;
        private final LinearLayout mainLayout = null;
        private final FrameLayout contentFrame = null;
        private final ScrollableLayout scrollableContentContainer = null;
        private final BackgroundWithPipingWidget backgroundWithPipingWidget = null;
        private final MultiLineTextWidget displayNameWidget = null, idAndVersionWidget = null, newerVersionWidget = null, licenseWidget = null,
                authorsWidget = null, creditsWidget = null, descriptionWidget = null;
        private final Button newerVersionButton = null, homepageButton = null, issuesButton = null, configButton = null;
        private final SolidColorWidget separator = null;

        ModInfoPanel(int width, int height) { this.width = width; }

        public void update() {}
    }
}
