// Stand-in for Minecraft's PackSelectionScreen: the two pack lists and the search box under a header (never opened here).
package net.minecraft.client.gui.screens.packs;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PackSelectionScreen extends Screen {
    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout();
    private TransferableSelectionList availablePackList, selectedPackList;
    private EditBox search;

    public PackSelectionScreen(Component title) { super(title); }

    @Override protected void repositionElements() {
        availablePackList.updateSizeAndPosition(200, layout.getContentHeight(), width / 2 - 215, layout.getHeaderHeight());
        selectedPackList.updateSizeAndPosition(200, layout.getContentHeight(), width / 2 + 15, layout.getHeaderHeight());
    }
}
