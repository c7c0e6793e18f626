// Stand-in for Jade's client side: at client start it loads the @WailaPlugin classes of the mods (registerClient); each
// frame without a screen, the block the local player looks at gets a tooltip (its id in a box at the top centre),
// laid out, passed through the before-render callbacks (one may move it or cancel it) and drawn over the HUD.
package snownee.jade;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import snownee.jade.api.Accessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.callback.JadeBeforeRenderCallback;
import snownee.jade.api.ui.BoxStyle;
import snownee.jade.api.ui.IBoxElement;
import snownee.jade.api.ui.Rect2f;
import snownee.jade.api.ui.TooltipRect;

public final class JadeClient implements IWailaClientRegistration {
    private static final int PADDING = 4, TOP = 1;
    private final List<JadeBeforeRenderCallback> beforeRender = new ArrayList<>();

    private JadeClient() {}

    public static void start() {
        JadeClient jade = new JadeClient();
        for (String plugin : standin.ModLoader.annotated("Lsnownee/jade/api/WailaPlugin;")) {
            try {
                ((IWailaPlugin) Class.forName(plugin).getConstructor().newInstance()).registerClient(jade);
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Jade plugin " + plugin + " failed to load", failure);
            }
        }
        NeoForge.EVENT_BUS.addListener(RenderGuiEvent.Post.class, event -> jade.render(event.getGuiGraphics()));
    }

    @Override public void addBeforeRenderCallback(JadeBeforeRenderCallback callback) { beforeRender.add(callback); }

    private void render(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.screen() != null || !(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        String text = BuiltInRegistries.BLOCK.getKey(minecraft.level.getBlockState(hit.getBlockPos()).getBlock()).toString();
        int width = minecraft.font.width(text) + 2 * PADDING, height = minecraft.font.lineHeight + 2 * PADDING;
        TooltipRect rect = new TooltipRect(new Rect2f((graphics.guiWidth() - width) / 2f, TOP, width, height));
        BoxStyle style = new BoxStyle();
        IBoxElement tooltip = () -> style;
        Accessor<BlockHitResult> accessor = new Accessor<>() {};
        for (JadeBeforeRenderCallback callback : beforeRender) if (callback.beforeRender(tooltip, rect, graphics, accessor)) return;
        int x = Math.round(rect.rect.getX()), y = Math.round(rect.rect.getY());
        graphics.fill(x, y, x + width, y + height, 0xE0100010);
        graphics.text(minecraft.font, text, x + PADDING, y + PADDING, 0xFFFFFFFF);
    }
}
