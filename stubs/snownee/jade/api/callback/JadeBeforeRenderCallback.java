// Stand-in for Jade's before-render callback: may move the tooltip's rectangles; true cancels the tooltip.
package snownee.jade.api.callback;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import snownee.jade.api.Accessor;
import snownee.jade.api.ui.IBoxElement;
import snownee.jade.api.ui.TooltipRect;

@FunctionalInterface
public interface JadeBeforeRenderCallback {
    boolean beforeRender(IBoxElement tooltip, TooltipRect rect, GuiGraphicsExtractor graphics, Accessor<?> accessor);
}
