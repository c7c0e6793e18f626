// Stand-in for Minecraft's PackSelectionScreen: the available and the selected packs in two lists of 200 pixels side by
// side under a header with the search box, and Done (which hands the repository on).
package net.minecraft.client.gui.screens.packs;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;

public class PackSelectionScreen extends Screen {
    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);
    private final PackRepository repository;
    private final Consumer<PackRepository> output;
    private TransferableSelectionList availablePackList, selectedPackList;
    private EditBox search;

    public PackSelectionScreen(PackRepository repository, Consumer<PackRepository> output, Component title) {
        super(title);
        this.repository = repository;
        this.output = output;
    }

    @Override protected void init() {
        search = addRenderableWidget(new EditBox(font, width / 2 - 100, 14, 200, 15, Component.literal("Search")));
        availablePackList = addRenderableWidget(new TransferableSelectionList(200, layout.getContentHeight(), Component.literal("Available")));
        selectedPackList = addRenderableWidget(new TransferableSelectionList(200, layout.getContentHeight(), Component.literal("Selected")));
        for (String id : repository.getAvailableIds())
            (repository.getSelectedIds().contains(id) ? selectedPackList : availablePackList).addEntry(id.replaceFirst("^file/", ""), id.startsWith("file/") ? "Resource pack file" : "Built-in");
        // Only Done is added, whereas Minecraft's screen also has an Open Pack Folder button.
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose()).bounds(width / 2 - 100, height - 27, 200, 20).build());
        repositionElements();
    }

    @Override protected void repositionElements() {
        availablePackList.updateSizeAndPosition(200, layout.getContentHeight(), width / 2 - 215, layout.getHeaderHeight());
        selectedPackList.updateSizeAndPosition(200, layout.getContentHeight(), width / 2 + 15, layout.getHeaderHeight());
    }

    /**
     * The repository is handed on as it came, since these lists cannot move packs, whereas
     * Minecraft first commits the selection made on the screen.
     */
    @Override public void onClose() { output.accept(repository); }
}
