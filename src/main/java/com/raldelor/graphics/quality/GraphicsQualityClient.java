/*
 * Adds a Graphics Quality button to the title and pause menus after each screen initializes. It
 * collects the bounds of the widgets already present and asks QualityButtonLayout.find for a
 * placement given the screen size. The button is added at that placement, and clicking it opens
 * GraphicsQualityScreen with the current screen passed in.
 */
package com.raldelor.graphics.quality;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "primalrealms", value = Dist.CLIENT)
public final class GraphicsQualityClient {
    private GraphicsQualityClient() {}

    @SubscribeEvent
    public static void menuReady(ScreenEvent.Init.Post event) {
        var screen = event.getScreen();
        if (!(screen instanceof TitleScreen) && !(screen instanceof PauseScreen)) return;
        var occupied = new ArrayList<QualityButtonLayout.Rect>();
        for (var child : screen.children()) {
            if (!(child instanceof AbstractWidget widget)) continue;
            // A widget already labeled Graphics Quality ends the handler, so repeated init events
            // do not add a second button.
            if (widget.getMessage().getString().equals("Graphics Quality")) return;
            // Only AbstractWidget children report bounds; other children are not counted as
            // occupied.
            occupied.add(new QualityButtonLayout.Rect(
                widget.getX(),
                widget.getY(),
                widget.getWidth(),
                widget.getHeight()
            ));
        }
        var placed = QualityButtonLayout.find(
            screen.width,
            screen.height,
            occupied
        );
        // A null placement means no free slot: a warning is logged and the menu is left as it was.
        if (placed == null) {
            LoggerFactory.getLogger(GraphicsQualityClient.class)
                .warn("No free Graphics Quality button slot at this menu size");
            return;
        }
        event.addListener(Button.builder(Component.literal("Graphics Quality"),
            button -> Minecraft.getInstance().setScreenAndShow(
                new GraphicsQualityScreen(screen)
            ))
            .bounds(placed.x(), placed.y(), placed.width(), placed.height())
            .build());
    }
}
