// Stand-in for NeoForge's ModListScreen: a button per loaded mod on the left (150 wide), Done under them, and the
// selected mod's details in a panel 250 wide on the right.
package net.neoforged.neoforge.client.gui.modlist;

import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.FocusableTextWidget;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.ScrollableLayout;
import net.minecraft.client.gui.layouts.EqualSpacingLayout;
import net.minecraft.client.gui.layouts.FrameLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.layouts.SpacerElement;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.widget.BackgroundWithPipingWidget;
import net.neoforged.neoforge.client.gui.widget.SolidColorWidget;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModListScreen extends Screen {
    private final Screen parent;
    private ModInfoPanel modInfo;

    private ModListScreen(Screen parent) {
        super(Component.literal("Mods"));
        this.parent = parent;
    }

    public static ModListScreen create(Screen parent) { return new ModListScreen(parent); }

    /**
     * Lists every mod as a plain column of buttons, with no search box, sorting or scrolling list
     * as in NeoForge's mod list; the details panel stays blank until a mod is clicked.
     */
    @Override protected void init() {
        List<IModInfo> mods = ModList.get().getMods();
        for (int row = 0; row < mods.size(); row++) {
            IModInfo mod = mods.get(row);
            addRenderableWidget(Button.builder(Component.literal(mod.getDisplayName()), button -> modInfo.select(mod)).bounds(6, 10 + row * 22, 150, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose()).bounds(6, height - 26, 150, 20).build());
        modInfo = new ModInfoPanel(250, height - 20);
        for (var widget : modInfo.drawn()) renderables.add(widget);
        for (Button button : List.of(modInfo.homepageButton, modInfo.issuesButton, modInfo.configButton)) addRenderableWidget(button);
        repositionElements();
    }

    /** The panel keeps to the right edge. */
    @Override protected void repositionElements() {
        modInfo.left = width - 6 - modInfo.width;
        modInfo.update();
    }

    @Override public void onClose() { minecraft.setScreenAndShow(parent); }

    /** The selected mod's details: its name, id and version, licence and description above a row of actions. */
    class ModInfoPanel {
        private final int width;
        private final LinearLayout mainLayout = new LinearLayout();
        private final FrameLayout contentFrame = new FrameLayout();
        private final ScrollableLayout scrollableContentContainer;
        private final BackgroundWithPipingWidget backgroundWithPipingWidget;
        private final MultiLineTextWidget displayNameWidget, idAndVersionWidget, newerVersionWidget, licenseWidget, authorsWidget, creditsWidget, descriptionWidget;
        private final Button newerVersionButton, homepageButton, issuesButton, configButton;
        private final SolidColorWidget separator;
        private int left;

        ModInfoPanel(int width, int height) {
            this.width = width;
            LinearLayout content = new LinearLayout();
            content.addChild(new SpacerElement(width, 0));
            displayNameWidget = content.addChild(new MultiLineTextWidget(Component.empty(), font).setMaxWidth(width));
            idAndVersionWidget = content.addChild(new MultiLineTextWidget(Component.empty(), font).setMaxWidth(width));
            newerVersionWidget = content.addChild(new MultiLineTextWidget(Component.empty(), font).setMaxWidth(width));
            newerVersionButton = Button.builder(Component.literal("Update"), button -> {}).bounds(0, 0, Math.min(150, width), 20).build();
            // The update button is never shown here, whereas NeoForge shows it when a newer
            // version of the selected mod is known.
            newerVersionButton.visible = false;
            licenseWidget = content.addChild(new MultiLineTextWidget(Component.empty(), font).setMaxWidth(width));
            authorsWidget = content.addChild(new MultiLineTextWidget(Component.empty(), font).setMaxWidth(width));
            creditsWidget = content.addChild(new MultiLineTextWidget(Component.empty(), font).setMaxWidth(width));
            separator = content.addChild(new SolidColorWidget(0, 0, width - 8, 1));
            descriptionWidget = content.addChild(new FocusableTextWidget(width, Component.empty(), font));
            scrollableContentContainer = contentFrame.addChild(new ScrollableLayout(content));
            contentFrame.setMinWidth(width);
            EqualSpacingLayout actions = new EqualSpacingLayout(width, 20);
            homepageButton = actions.addChild(inactive("Homepage", width / 3 - 1));
            issuesButton = actions.addChild(inactive("Issues", width / 3 - 1));
            configButton = actions.addChild(inactive("Config", width / 3 - 1));
            mainLayout.addChild(contentFrame);
            mainLayout.addChild(actions);
            backgroundWithPipingWidget = new BackgroundWithPipingWidget(0, 0, width + 4, height);
        }

        /** No mod here has a homepage, an issue tracker or a config screen. */
        private Button inactive(String label, int width) {
            Button button = Button.builder(Component.literal(label), ignored -> {}).bounds(0, 0, width, 20).build();
            button.active = false;
            return button;
        }

        List<net.minecraft.client.gui.components.AbstractWidget> drawn() {
            return List.of(backgroundWithPipingWidget, displayNameWidget, idAndVersionWidget, newerVersionWidget, newerVersionButton, licenseWidget, authorsWidget,
                    creditsWidget, separator, descriptionWidget);
        }

        /**
         * Fills only the name, the id with version, and the description; licence, authors and
         * credits stay blank, whereas NeoForge's panel fills them from the mod's metadata.
         */
        void select(IModInfo mod) {
            displayNameWidget.setMessage(Component.literal(mod.getDisplayName()));
            idAndVersionWidget.setMessage(Component.literal("ID: " + mod.getModId() + ", Version: " + mod.getVersion()));
            descriptionWidget.setMessage(Component.literal(mod.getDescription()));
            update();
        }

        /** Lays the details out top down from the panel's corner, the actions at the bottom. */
        public void update() {
            backgroundWithPipingWidget.setX(left - 2);
            backgroundWithPipingWidget.setY(8);
            int y = 10;
            for (var widget : drawn()) {
                if (widget == backgroundWithPipingWidget || !widget.visible) continue;
                widget.setX(left);
                widget.setY(y);
                y += widget.getHeight() + 2;
            }
            for (Button button : List.of(homepageButton, issuesButton, configButton)) {
                button.setX(left + (button == homepageButton ? 0 : button == issuesButton ? 1 : 2) * (width / 3));
                button.setY(height - 26);
            }
        }
    }
}
