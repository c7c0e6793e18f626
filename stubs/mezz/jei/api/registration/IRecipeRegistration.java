// Stand-in for JEI's IRecipeRegistration: what a JEI plugin registers recipes and item info through.
package mezz.jei.api.registration;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRecipeRegistration {
    void addItemStackInfo(List<ItemStack> stacks, Component... descriptionComponents);
}
