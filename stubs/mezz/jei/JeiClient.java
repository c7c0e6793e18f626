// Stand-in for JEI's client side, started when JEI is installed (<game>/mods): at client start it loads the @JeiPlugin
// classes of the installed mods (a plugin's uid names its mod) and has each register its recipes; it keeps the item info
// they add, which the launcher's jei verb lists. Nothing is shown.
package mezz.jei;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class JeiClient implements IRecipeRegistration {
    private static final List<String> INFO = new ArrayList<>();

    private JeiClient() {}

    public static void start() {
        JeiClient jei = new JeiClient();
        for (String plugin : standin.ModLoader.annotated("Lmezz/jei/api/JeiPlugin;")) {
            try {
                IModPlugin loaded = (IModPlugin) Class.forName(plugin).getConstructor().newInstance();
                if (ModList.get().isLoaded(loaded.getPluginUid().getNamespace())) loaded.registerRecipes(jei);
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("JEI plugin " + plugin + " failed to load", failure);
            }
        }
    }

    /** Launcher only: the item info registered, one line each: the items, then the text. */
    public static List<String> info() { return List.copyOf(INFO); }

    @Override public void addItemStackInfo(List<ItemStack> stacks, Component... descriptionComponents) {
        INFO.add(stacks.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList() + " "
                + String.join(" ", Arrays.stream(descriptionComponents).map(Component::getString).toList()));
    }
}
