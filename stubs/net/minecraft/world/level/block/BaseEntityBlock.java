// Stand-in for Minecraft's BaseEntityBlock: each subclass names its codec.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(BlockBehaviour.Properties properties) { super(properties); }

    protected abstract MapCodec<? extends BaseEntityBlock> codec();
}
