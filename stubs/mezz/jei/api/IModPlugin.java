// Stand-in for JEI's IModPlugin: a mod's JEI plugin, named by its uid, registering its recipes and item info.
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.resources.Identifier;

public interface IModPlugin {
    Identifier getPluginUid();

    default void registerRecipes(IRecipeRegistration registration) {}
}
