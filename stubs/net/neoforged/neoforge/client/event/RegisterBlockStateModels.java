// Stand-in for NeoForge's RegisterBlockStateModels: mods register block-state model types (a block-state file's "type").
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

public class RegisterBlockStateModels extends Event implements IModBusEvent {
    private static final Map<Identifier, MapCodec<? extends CustomUnbakedBlockStateModel>> TYPES = new ConcurrentHashMap<>();

    public void registerModel(Identifier id, MapCodec<? extends CustomUnbakedBlockStateModel> codec) { TYPES.put(id, codec); }

    /** Launcher only: a registered type's codec, or null. */
    public static MapCodec<? extends CustomUnbakedBlockStateModel> codec(Identifier id) { return TYPES.get(id); }
}
