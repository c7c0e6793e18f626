// Stand-in for the game's launcher and FML's start (part of the stand-in for Minecraft and FML):
//   java standin.Launcher <game folder> <world folder> [integrated|dedicated]
// boots Mixin with the mods' configs (GameMixinService), loads the game through the Mixin transformer
// (GameClassLoader), loads the mods, opens the world in an integrated server (or a dedicated one) with one local
// client, then reads console lines from standard input until "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws IOException {
        if (args.length < 2 || args.length > 3 || args.length == 3 && !List.of("integrated", "dedicated").contains(args[2])) {
            System.err.println("Usage: Launcher <game folder> <world folder> [integrated|dedicated]");
            System.exit(2);
        }
        Function<String, List<String>> game;
        try {
            game = start(Path.of(args[0]), Path.of(args[1]), args.length == 3 && args[2].equals("dedicated"));
        } catch (IOException failure) {
            System.err.println(failure.getMessage());
            System.exit(1);
            return;
        }
        Console.print("[game] ready; type help for the verbs");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (game.apply(line) == null) break;
        }
        game.apply("stop");
        System.exit(0);
    }

    /**
     * Starts the game as main does, with the mixins applied: inside the game's class loader, first runs each named
     * setup class there (a Runnable, e.g. a test's registrations), then Game.start. Returns the game's console: a
     * line in, the lines it printed out (null once the game has stopped); after newworld it drives the new world.
     */
    public static Function<String, List<String>> start(Path gameFolder, Path worldFolder, String... setup) throws IOException {
        return start(gameFolder, worldFolder, false, setup);
    }

    /** As start(gameFolder, worldFolder, setup…), the world opened in a dedicated server when dedicated is true. */
    @SuppressWarnings("unchecked")
    public static Function<String, List<String>> start(Path gameFolder, Path worldFolder, boolean dedicated, String... setup) throws IOException {
        try {
            Method console = Class.forName(Launcher.class.getName(), true, GameMixinService.game())
                    .getDeclaredMethod("console", Path.class, Path.class, boolean.class, String[].class);
            console.setAccessible(true);
            return (Function<String, List<String>>) console.invoke(null, gameFolder, worldFolder, dedicated, setup);
        } catch (InvocationTargetException failure) {
            if (failure.getCause() instanceof IOException io) throw io;
            if (failure.getCause() instanceof RuntimeException runtime) throw runtime;
            throw new IllegalStateException(failure.getCause());
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** In the game's class loader: see start. */
    private static Function<String, List<String>> console(Path gameFolder, Path worldFolder, boolean dedicated, String[] setup) throws IOException, ReflectiveOperationException {
        for (String name : setup) ((Runnable) Class.forName(name).getConstructor().newInstance()).run();
        Game.start(gameFolder, worldFolder, dedicated);
        return line -> Game.driven.console(line) ? Console.drain() : null;
    }
}
