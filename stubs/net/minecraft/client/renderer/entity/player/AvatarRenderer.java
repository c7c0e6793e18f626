// Stand-in for Minecraft's AvatarRenderer: draws players (with the wide or slim model) and their layers: armour, the
// items in hand and wings.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.WingsLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;

public class AvatarRenderer<T extends AbstractClientPlayer> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER), slim), 0.5F);
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<AvatarRenderState>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<AvatarRenderState>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        addLayer(new ItemInHandLayer<>(this));
        addLayer(new WingsLayer<>(this, context));
    }

    @Override public AvatarRenderState createRenderState() { return new AvatarRenderState(); }
    /**
     * Every player gets the same wide default skin here, slim model or not. Minecraft returns the
     * texture of the player's own skin.
     */
    @Override public Identifier getTextureLocation(AvatarRenderState state) { return Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png"); }
}
