// Stand-in for NeoForge's ConfigurationScreen: a mod's config screen and its section pages (footer: Undo, Reset, Done),
// whose footer ResponsiveConfigFooterMixin fits; no mod here has a config screen, so none opens.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class ConfigurationScreen extends OptionsSubScreen {
    public ConfigurationScreen(Screen parent, Options options) { super(parent, options, Component.literal("Configuration")); }

    public static class ConfigurationSectionScreen extends OptionsSubScreen {
        protected Button undoButton, resetButton;
        protected final Button doneButton = Button.builder(Component.literal("Done"), button -> onClose()).build();

        public ConfigurationSectionScreen(Screen parent, Options options, Component title) { super(parent, options, title); }

        protected void addFooter() {}
    }
}
