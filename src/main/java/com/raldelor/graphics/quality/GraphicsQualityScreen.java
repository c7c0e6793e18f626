/*
 * Menu screen that shows each preset as a button, plus Apply and Back. Clicking a preset only
 * records it and relabels the buttons; Apply hands the chosen preset to
 * `GraphicsQualityManager.apply` unless a change is running. `refresh` runs on every tick and
 * after each click, disabling every button while the manager is busy and any preset whose files
 * are missing, and the screen refuses to close while busy.
 */
package com.raldelor.graphics.quality;

import java.util.ArrayList;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GraphicsQualityScreen extends Screen {
	private final Screen parent;
	private final ArrayList<Button> choices = new ArrayList<>();
	private QualityPreset requested;
	private Button apply, back;
	private int left, rowWidth, rowTop;

	public GraphicsQualityScreen(Screen parent) {
		super(Component.literal("Graphics Quality"));
		this.parent = parent;
		// Starts on the preset identified now, or on null for a custom state, which keeps Apply
		// disabled until a choice is made.
		requested = GraphicsQualityManager.selected();
	}

	@Override
	protected void init() {
		// Rows are at most 292 wide with 16 px margins. For example, a 400×300 screen gives
		// `rowWidth` 292, `left` 54 and `rowTop` max(36, 66+28) = 94.
		rowWidth = Math.min(292, width - 32);
		left = (width - rowWidth) / 2;
		rowTop = Math.max(36, (height - 168) / 2 + 28);
		// `init` can run again, for example on resize, so the list is rebuilt to stay
		// index-aligned with `QualityPreset.values()`.
		choices.clear();
		for (int i = 0; i < QualityPreset.values().length; i++) {
			QualityPreset preset = QualityPreset.values()[i];
			Button button = addRenderableWidget(Button.builder(Component.literal(label(preset)), press -> {
				requested = preset;
				refresh();
			}).bounds(left, rowTop + i * 24, rowWidth, 20).build());
			choices.add(button);
		}
		// The action row sits 118 px below the first row, clamped to stay 28 px above the bottom
		// edge.
		int actionTop = Math.min(height - 28, rowTop + 118);
		apply = addRenderableWidget(Button.builder(Component.literal("Apply"), press -> {
			if (requested != null && !GraphicsQualityManager.busy()) GraphicsQualityManager.apply(requested);
			refresh();
		}).bounds(left, actionTop, (rowWidth - 8) / 2, 20).build());
		back = addRenderableWidget(Button.builder(Component.literal("Back"), press -> onClose())
				.bounds(left + (rowWidth + 8) / 2, actionTop, (rowWidth - 8) / 2, 20).build());
		refresh();
	}

	private String label(QualityPreset preset) {
		return preset.label + (requested == preset ? "  [Chosen]" : "");
	}

	private void refresh() {
		boolean busy = GraphicsQualityManager.busy();
		for (int i = 0; i < choices.size(); i++) {
			QualityPreset preset = QualityPreset.values()[i];
			// The message is set only when the label text actually differs.
			if (!choices.get(i).getMessage().getString().equals(label(preset)))
				choices.get(i).setMessage(Component.literal(label(preset)));
			choices.get(i).active = !busy && GraphicsQualityManager.available(preset);
		}
		if (apply != null) apply.active = !busy && requested != null && GraphicsQualityManager.available(requested);
		if (back != null) back.active = !busy;
	}

	@Override
	public void tick() {
		super.tick();
		refresh();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// The background and title rule are drawn before the widgets and the status lines after
		// them, all placed relative to `rowTop`.
		graphics.fill(0, 0, width, height, 0xFF0A1711);
		graphics.fill(left - 10, rowTop - 32, left + rowWidth + 10, rowTop - 30, 0xFFBFA45E);
		graphics.centeredText(font, title, width / 2, rowTop - 24, 0xFFF5EDCF);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, GraphicsQualityManager.selectedText(), width / 2, rowTop + 77, 0xFFD4E5CC);
		graphics.centeredText(font, GraphicsQualityManager.message(), width / 2, rowTop + 90, 0xFFE5C776);
		// The hint line appears only on screens at least 240 tall.
		if (height >= 240) graphics.centeredText(font, "Light: faster lighting  |  High: richer light and textures",
				width / 2, rowTop + 104, 0xFFAFC1AC);
	}

	@Override
	public Component getNarrationMessage() {
		return Component.literal("Graphics Quality. " + GraphicsQualityManager.selectedText() + ". " + GraphicsQualityManager.message());
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return !GraphicsQualityManager.busy();
	}

	@Override
	public void onClose() {
		// Ignored while a change runs, so both Back and Escape keep the screen open until the
		// manager is idle.
		if (!GraphicsQualityManager.busy()) minecraft.setScreenAndShow(parent);
	}
}
