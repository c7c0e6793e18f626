// Stand-in for FML's mod loading (part of the launcher that stands in for the game and FML): reads
// META-INF/neoforge.mods.toml, finds the @Mod and @EventBusSubscriber classes beside it, constructs
// each mod as FML does (common entry points before dist-specific ones, constructor arguments by type),
// posts the mod-bus setup events (on a client, client setup last, then the work it enqueued) and freezes
// the registries. Other installed mods are <game>/mods/*.toml files in the same form, standing in for
// their jars: each [[mods]] entry (modId, version) with the blocks of that mod the code names
// (blocks = ["path", ...]), registered before the registries freeze.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike FML, which reads mod jars with a full TOML parser and keeps scan data for every
 * annotation, this loader finds mods only as class-path folders holding a mods.toml, parses that
 * file line by line and records just four annotations; load runs the whole sequence once and later
 * calls return the cached list.
 */
public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static List<ModContainer> loaded;
    private static final List<Found> scanned = new ArrayList<>();
    /** The mods a dedicated server has: all but those whose every entry point is client-only. */
    private static List<ModContainer> server;

    private record ModInfo(String getModId, String getVersion, String getDisplayName, String getDescription, List<String> blocks) implements IModInfo {}

    /** An annotation found on a class: its descriptor and its simple values (enum values as names). */
    private record Found(String className, String annotation, Map<String, Object> values) {}

    private ModLoader() {}

    public static synchronized List<ModContainer> containers() { return loaded == null ? List.of() : loaded; }

    /** The mods on one side: the client's (and an integrated server's) or a dedicated server's. */
    public static synchronized List<ModContainer> containers(Dist side) { return side == Dist.CLIENT || server == null ? containers() : server; }

    /** Loads the mods once per process, as the game does at start. */
    public static synchronized List<ModContainer> load(Dist dist) throws IOException {
        if (loaded != null) return loaded;
        List<ModInfo> infos = new ArrayList<>();
        List<Found> found = scanned;
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources(MODS_TOML))) {
            try (InputStream in = toml.openStream()) {
                infos.addAll(parseMods(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            scan(toml, found);
        }
        if (infos.isEmpty()) throw new IOException("No " + MODS_TOML + " on the class path");
        List<ModInfo> installed = new ArrayList<>();
        Path mods = FMLPaths.GAMEDIR.get().resolve("mods");
        try (Stream<Path> files = Files.isDirectory(mods) ? Files.list(mods) : Stream.empty()) {
            for (Path file : files.filter(p -> p.toString().endsWith(".toml")).sorted().toList()) installed.addAll(parseMods(Files.readString(file)));
        }
        infos.addAll(installed);
        List<ModContainer> containers = new ArrayList<>();
        for (ModInfo info : infos) {
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            containers.add(new ModContainer(info, bus));
        }
        ModList.publish(containers);
        List<ModContainer> sided = new ArrayList<>();
        for (ModContainer container : containers) {
            List<Found> entries = found.stream().filter(f -> f.annotation.equals("Lnet/neoforged/fml/common/Mod;")
                    && container.getModId().equals(f.values.get("value"))).toList();
            if (entries.isEmpty() || entries.stream().anyMatch(entry -> !List.of("CLIENT").equals(entry.values.get("dist")))) sided.add(container);
            for (boolean common : new boolean[] {true, false}) {
                for (Found entry : entries) {
                    List<?> dists = (List<?>) entry.values.getOrDefault("dist", List.of("CLIENT", "DEDICATED_SERVER"));
                    if (dists.size() == Dist.values().length == common && dists.contains(dist.name())) construct(entry.className, container, dist);
                }
            }
            for (Found entry : found) {
                if (!entry.annotation.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) continue;
                List<?> dists = (List<?>) entry.values.getOrDefault("value", List.of("CLIENT", "DEDICATED_SERVER"));
                if (container.getModId().equals(entry.values.get("modid")) && dists.contains(dist.name())) subscribe(entry.className, container);
            }
        }
        for (ModInfo mod : installed) {
            for (String block : mod.blocks) {
                Identifier id = Identifier.fromNamespaceAndPath(mod.getModId(), block);
                Registry.register(BuiltInRegistries.BLOCK, id, new Block(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id))));
            }
        }
        for (Registry<?> registry : BuiltInRegistries.all()) post(containers, bus -> new RegisterEvent(registry));
        BuiltInRegistries.all().forEach(Registry::freeze);
        post(containers, bus -> new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) post(containers, bus -> new RegisterClientPayloadHandlersEvent());
        post(containers, bus -> new EntityAttributeCreationEvent());
        post(containers, bus -> new RegisterSpawnPlacementsEvent());
        if (dist == Dist.CLIENT) {
            post(containers, bus -> new EntityRenderersEvent.RegisterRenderers());
            FMLClientSetupEvent setup = new FMLClientSetupEvent();
            post(containers, bus -> setup);
            setup.runWork();
        }
        loaded = List.copyOf(containers);
        server = List.copyOf(sided);
        LOGGER.info("Loaded mods: {}", containers.stream().map(ModContainer::getModId).toList());
        return loaded;
    }

    /** The classes of the mods' files that carry this annotation (FML's scan data), e.g. Jade's and JEI's plugins. */
    public static synchronized List<String> annotated(String descriptor) {
        return scanned.stream().filter(found -> found.annotation.equals(descriptor)).map(Found::className).toList();
    }

    /** Posts one event per mod bus, in mod order. */
    public static void post(List<ModContainer> containers, Function<IEventBus, ? extends Event> event) {
        for (ModContainer container : containers) container.getEventBus().post(event.apply(container.getEventBus()));
    }

    /**
     * Only [[mods]] tables are kept, and each value is the text after the first '=' with one
     * leading and one trailing quote removed, so multi-line strings, inline tables and trailing
     * comments are not parsed as FML's TOML reader parses them.
     */
    static List<ModInfo> parseMods(String toml) {
        List<ModInfo> mods = new ArrayList<>();
        Map<String, String> table = null;
        for (String raw : (toml + "\n[[end]]").split("\n")) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                if (table != null) mods.add(new ModInfo(table.get("modId"), table.getOrDefault("version", "0"), table.getOrDefault("displayName", table.get("modId")),
                        table.getOrDefault("description", ""), table.containsKey("blocks")
                        ? Arrays.stream(table.get("blocks").replaceAll("[\\[\\]\"\\s]", "").split(",")).filter(name -> !name.isEmpty()).toList() : List.of()));
                table = line.equals("[[mods]]") ? new HashMap<>() : null;
            } else if (table != null && line.contains("=")) {
                String value = line.substring(line.indexOf('=') + 1).strip();
                table.put(line.substring(0, line.indexOf('=')).strip(), value.replaceAll("^\"|\"$", ""));
            }
        }
        return mods;
    }

    /** The mods' classes are folders on the class path (target/classes): every class under the mods.toml's folder. */
    private static void scan(URL toml, List<Found> found) throws IOException {
        String url = toml.toString();
        Path root;
        try {
            // The mods.toml URL must point into a folder that Path.of can open; a mods.toml inside
            // a jar, which FML reads, is not supported here.
            root = Path.of(new URL(url.substring(0, url.length() - MODS_TOML.length())).toURI());
        } catch (java.net.URISyntaxException invalid) {
            throw new IOException(invalid);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) read(Files.readAllBytes(file), found);
        }
    }

    private static void read(byte[] bytes, List<Found> found) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String name;

            @Override public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                this.name = name.replace('/', '.');
            }

            @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                // FML's scan data keeps every annotation of every class, but here any annotation
                // other than these four is skipped, so annotated finds nothing for any other
                // descriptor.
                if (!List.of("Lnet/neoforged/fml/common/Mod;", "Lnet/neoforged/fml/common/EventBusSubscriber;", "Lsnownee/jade/api/WailaPlugin;",
                        "Lmezz/jei/api/JeiPlugin;").contains(descriptor)) return null;
                Map<String, Object> values = new LinkedHashMap<>();
                found.add(new Found(name, descriptor, values));
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override public void visit(String key, Object value) { values.put(key, value); }

                    @Override public AnnotationVisitor visitArray(String key) {
                        List<Object> list = new ArrayList<>();
                        values.put(key, list);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            // Only enum elements of array values are kept; FML also records other
                            // kinds of array elements, which this stub drops.
                            @Override public void visitEnum(String ignored, String descriptor, String value) { list.add(value); }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    private static void construct(String className, ModContainer container, Dist dist) {
        try {
            Class<?> type = Class.forName(className, true, ModLoader.class.getClassLoader());
            Constructor<?>[] constructors = type.getConstructors();
            if (constructors.length != 1) throw new IllegalStateException(className + " needs exactly one public constructor");
            Object[] args = Arrays.stream(constructors[0].getParameterTypes()).map(parameter -> {
                if (parameter == IEventBus.class) return container.getEventBus();
                if (parameter == ModContainer.class) return container;
                if (parameter == Dist.class) return dist;
                throw new IllegalStateException("Unsupported constructor argument " + parameter.getName() + " of " + className);
            }).toArray();
            constructors[0].newInstance(args);
        } catch (InvocationTargetException failure) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct " + className + ": " + failure.getCause(), failure.getCause());
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct " + className, failure);
        }
    }

    @SuppressWarnings("unchecked")
    private static void subscribe(String className, ModContainer container) {
        try {
            for (Method method : Class.forName(className, true, ModLoader.class.getClassLoader()).getDeclaredMethods()) {
                SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
                if (subscription == null) continue;
                if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                    throw new IllegalStateException(method + " must be static with one event parameter");
                Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
                IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? container.getEventBus() : NeoForge.EVENT_BUS;
                method.setAccessible(true);
                bus.addListener(subscription.priority(), subscription.receiveCanceled(), type, event -> {
                    try {
                        method.invoke(null, event);
                    } catch (InvocationTargetException failure) {
                        if (failure.getCause() instanceof RuntimeException runtime) throw runtime;
                        throw new IllegalStateException(failure.getCause());
                    } catch (IllegalAccessException failure) {
                        throw new IllegalStateException(failure);
                    }
                });
            }
        } catch (ClassNotFoundException failure) {
            throw new IllegalStateException("Subscriber " + className + " of " + container.getModId() + " not found", failure);
        }
    }
}
