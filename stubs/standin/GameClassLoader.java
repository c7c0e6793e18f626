// Stand-in for FML's transforming class loader (part of the launcher that stands in for the game and FML): loads
// the game - every class in a class path folder: the mods', the stand-in's and the tests' - through the Mixin
// transformer, and the classes Mixin makes; JDK and library classes (from jars) come from the parent.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends ClassLoader {
    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            URL file = getParent().getResource(name.replace('.', '/') + ".class");
            if (file != null && !file.getProtocol().equals("file")) return getParent().loadClass(name);
            byte[] bytes;
            try (InputStream in = file == null ? null : file.openStream()) {
                // With no file, Mixin makes the class if it is one of its own (else null).
                bytes = transformer.transformClassBytes(name, name, in == null ? null : in.readAllBytes());
            } catch (IOException failure) {
                throw new ClassNotFoundException(name, failure);
            }
            return bytes == null ? getParent().loadClass(name) : defineClass(name, bytes, 0, bytes.length);
        }
    }
}
