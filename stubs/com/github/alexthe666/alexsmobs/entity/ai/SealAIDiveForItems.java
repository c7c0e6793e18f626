// Stand-in for Alex's Mobs' SealAIDiveForItems: the seal's dive goal, whose reward is a barter loot roll with the
// seal as this entity (the stand-in's table is empty). Its bytes are not Alex's, so SealRewardPlugin refuses it.
package com.github.alexthe666.alexsmobs.entity.ai;

import com.github.alexthe666.alexsmobs.entity.EntitySeal;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class SealAIDiveForItems {
    private static List<ItemStack> getItemStacks(EntitySeal seal) {
        LootParams params = new LootParams.Builder((ServerLevel) seal.level()).withParameter(LootContextParams.THIS_ENTITY, seal)
                .create(LootContextParamSets.PIGLIN_BARTER);
        return LootTable.EMPTY.getRandomItems(params);
    }
}
