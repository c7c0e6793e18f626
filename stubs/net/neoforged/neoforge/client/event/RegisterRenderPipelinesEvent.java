// Stand-in for NeoForge's RegisterRenderPipelinesEvent: mods add pipelines for the device to compile.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderPipelinesEvent extends Event implements IModBusEvent {
    public void registerOptionalPipeline(RenderPipeline pipeline) { RenderSystem.compile(pipeline); }
}
