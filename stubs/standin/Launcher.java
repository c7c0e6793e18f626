// Stand-in for the game's launcher and FML's start (part of the stand-in for Minecraft and FML):
//   java standin.Launcher <game folder> <world folder>
// loads the mods, opens the world in an integrated server with one local client, then reads console
// lines from standard input until "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: Launcher <game folder> <world folder>");
            System.exit(2);
        }
        Game game;
        try {
            game = Game.start(Path.of(args[0]), Path.of(args[1]));
        } catch (IOException failure) {
            System.err.println(failure.getMessage());
            System.exit(1);
            return;
        }
        Console.print("[game] ready; type help for the verbs");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (!game.console(line)) break;
        }
        game.stop();
        System.exit(0);
    }
}
