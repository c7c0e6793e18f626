// Stand-in (part of the launcher that stands in for the game and FML): what the game shows its
// user, printed to standard output and kept for in-process tests to read.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Console {
    private static final List<String> TRANSCRIPT = new ArrayList<>();

    private Console() {}

    public static synchronized void print(String line) {
        TRANSCRIPT.add(line);
        System.out.println(line);
        System.out.flush();
    }

    /** The lines printed since the last call. */
    public static synchronized List<String> drain() {
        List<String> lines = List.copyOf(TRANSCRIPT);
        TRANSCRIPT.clear();
        return lines;
    }
}
