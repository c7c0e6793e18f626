/*
 * Hooks one renderer factory per species onto the mod bus's renderer registration event; each
 * renderer draws the player model layer with a fixed texture and shadow radius taken from the
 * constructor. bindToModBus must run before that event fires for the renderers to be registered.
 */
package com.raldelor.primate.client;

import com.raldelor.primate.PrimateEngine;
import com.raldelor.primate.PrimateEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Registers each species' renderer: the humanoid body with the species texture and shadow. */
public final class PrimateClientRegistration {
    private final PrimateEngine engine;
    private final Identifier capuchinTexture, gorillaTexture;
    private final float capuchinShadow, gorillaShadow;

    public PrimateClientRegistration(PrimateEngine engine, Identifier capuchinTexture, Identifier gorillaTexture, float capuchinShadow, float gorillaShadow) {
        this.engine = engine;
        this.capuchinTexture = capuchinTexture;
        this.gorillaTexture = gorillaTexture;
        this.capuchinShadow = capuchinShadow;
        this.gorillaShadow = gorillaShadow;
    }

    public void bindToModBus(IEventBus modBus) {
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
            // The entity types come from the engine when the event fires, not when the listener is
            // bound.
            event.registerEntityRenderer(engine.type(PrimateEngine.Species.CAPUCHIN_MONKEY), context -> new Renderer(context, capuchinTexture, capuchinShadow));
            event.registerEntityRenderer(engine.type(PrimateEngine.Species.GORILLA), context -> new Renderer(context, gorillaTexture, gorillaShadow));
        });
    }

    static final class Renderer extends MobRenderer<PrimateEntity, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> {
        private final Identifier texture;

        Renderer(EntityRendererProvider.Context context, Identifier texture, float shadow) {
            // An empty anonymous EntityModel subclass wraps the baked player layer; shadow sets
            // the renderer's shadow radius.
            super(context, new EntityModel<>(context.bakeLayer(ModelLayers.PLAYER)) {}, shadow);
            this.texture = texture;
        }

        /**
         * The plain living-entity state carries nothing primate-specific.
         */
        @Override public LivingEntityRenderState createRenderState() { return new LivingEntityRenderState(); }
        /**
         * The state is ignored: every primate of a species gets the same texture.
         */
        @Override public Identifier getTextureLocation(LivingEntityRenderState state) { return texture; }
    }
}
