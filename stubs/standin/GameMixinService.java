// Stand-in for FML's Mixin service (part of the launcher that stands in for the game and FML): boots Mixin and
// MixinExtras with the configs that the mods' META-INF/neoforge.mods.toml name ([[mixins]] config = "..."), for the
// game that GameClassLoader loads through the Mixin transformer. It is the IMixinService (with its bootstrap, class
// provider and class-bytes provider); stubs/META-INF/services registers it ahead of the Mixin jar's own services.
package standin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Boots Mixin once per process and returns the class loader that runs the game through the Mixin
 * transformer. game() starts Mixin, sets the client side, adds each [[mixins]] config named in
 * every META-INF/neoforge.mods.toml the library loader finds, boots MixinExtras, then moves to the
 * default phase through the consumer that wire() stored. The transformer comes from offer() and
 * the phase consumer from wire(), so Mixin must have called both before game() reaches them.
 * Mixin's class lookups go through the game loader, while resources and class nodes are read
 * unchanged from the library loader.
 */
public final class GameMixinService extends MixinServiceAbstract implements IMixinServiceBootstrap, IClassProvider, IClassBytecodeProvider {
    private static final ClassLoader LIBRARIES = GameMixinService.class.getClassLoader();
    private static IMixinTransformer transformer;
    private static IConsumer<Phase> phases;
    private static ClassLoader game;

    /** The game's class loader, made once per process after Mixin has booted with the mods' configs. */
    static synchronized ClassLoader game() throws IOException {
        if (game != null) return game;
        MixinBootstrap.init();
        // The stand-in is a client with an integrated server, so the configs' client mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (URL toml : Collections.list(LIBRARIES.getResources("META-INF/neoforge.mods.toml"))) {
            // Unlike FML, which parses the whole TOML file, this reads it line by line. A line
            // starting with [ becomes the current table. Inside [[mixins]], each config = line
            // adds its value with the outer quotes removed. Other TOML ways of writing the same
            // entry are not picked up.
            String table = "";
            try (InputStream in = toml.openStream()) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    line = line.strip();
                    if (line.startsWith("[")) table = line;
                    else if (table.equals("[[mixins]]") && line.matches("config\\s*=.*"))
                        Mixins.addConfiguration(line.substring(line.indexOf('=') + 1).strip().replaceAll("^\"|\"$", ""));
                }
            }
        }
        MixinExtrasBootstrap.init();
        phases.accept(Phase.DEFAULT);
        return game = new GameClassLoader(LIBRARIES, transformer);
    }

    @Override public String getName() { return "Stand-in"; }
    @Override public String getServiceClassName() { return GameMixinService.class.getName(); }
    @Override public void bootstrap() {}
    @Override public boolean isValid() { return true; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return LIBRARIES.getResourceAsStream(name); }
    @Override protected ILogger createLogger(String name) { return new Log(name); }

    @Override public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
        super.offer(internal);
    }

    /** Mixin hands over its phase switch here; game() moves to the default phase once the configs are in. */
    @Override public void wire(Phase phase, IConsumer<Phase> phaseConsumer) { phases = phaseConsumer; }

    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    /** Config plugins and the like are the game's classes. */
    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, game); }
    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, LIBRARIES); }

    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }

    /** A class as its file holds it (the stand-in has no other transformers). */
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }

    /** Mixin's log, through slf4j as the game's. */
    private static final class Log extends LoggerAdapterAbstract {
        private final org.slf4j.Logger log;

        Log(String name) {
            super(name);
            log = org.slf4j.LoggerFactory.getLogger(name);
        }

        private static org.slf4j.event.Level level(Level level) { return org.slf4j.event.Level.valueOf(level == Level.FATAL ? "ERROR" : level.name()); }

        @Override public String getType() { return "slf4j"; }
        @Override public void catching(Level level, Throwable t) { log(level, "Catching", t); }
        @Override public void log(Level level, String message, Object... params) { log.atLevel(level(level)).log(message, params); }
        @Override public void log(Level level, String message, Throwable t) { log.atLevel(level(level)).setCause(t).log(message); }
        @Override public <T extends Throwable> T throwing(T t) { return t; }
    }

    /** Mixin's global properties (FML keeps them on its blackboard). */
    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {}

        private final Map<IPropertyKey, Object> values = Collections.synchronizedMap(new HashMap<>());

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @Override public <T> T getProperty(IPropertyKey key) { return getProperty(key, null); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(key, value); }
        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key, T otherwise) { return (T) values.getOrDefault(key, otherwise); }
        @Override public String getPropertyString(IPropertyKey key, String otherwise) { return values.containsKey(key) ? values.get(key).toString() : otherwise; }
    }
}
