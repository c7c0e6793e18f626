// Stand-in for NeoForge's CustomUnbakedBlockStateModel: a block-state model of a registered type.
package net.neoforged.neoforge.client.model.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;

public interface CustomUnbakedBlockStateModel extends BlockStateModel.Unbaked {
    MapCodec<? extends CustomUnbakedBlockStateModel> codec();
}
