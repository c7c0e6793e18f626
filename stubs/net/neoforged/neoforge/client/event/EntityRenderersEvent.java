// Stand-in for NeoForge's EntityRenderersEvent: the client's entity and block entity renderer registration, on the mod bus.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            EntityRenderers.register(type, provider);
        }

        public <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T, S> provider) {
            BlockEntityRenderers.register(type, provider);
        }
    }

    /** After the renderers are made: mods add layers to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers;

        public AddLayers(Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers) { this.playerRenderers = playerRenderers; }

        public Set<PlayerModelType> getSkins() { return playerRenderers.keySet(); }
        public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(PlayerModelType type) { return playerRenderers.get(type); }
    }
}
