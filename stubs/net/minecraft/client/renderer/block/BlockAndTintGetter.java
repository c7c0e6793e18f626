// Stand-in for Minecraft's BlockAndTintGetter: a level as block models read it.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

public interface BlockAndTintGetter extends BlockGetter {}
