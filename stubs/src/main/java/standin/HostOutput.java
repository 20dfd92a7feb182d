// Stand-in only: the console host's output (no game client is here); what players, broadcasts and the console receive.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class HostOutput {
    private static final List<String> LINES = new ArrayList<>();

    private HostOutput() {}

    /** Prints one line to standard output and keeps it for tests that read what was printed. */
    public static synchronized void println(String line) {
        LINES.add(line);
        System.out.println(line);
        System.out.flush();
    }

    /** Lines printed from index {@code from} on. */
    public static synchronized List<String> since(int from) {
        return new ArrayList<>(LINES.subList(Math.min(from, LINES.size()), LINES.size()));
    }

    public static synchronized int size() {
        return LINES.size();
    }
}
