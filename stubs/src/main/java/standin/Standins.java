// Stand-in only: which bridged mods' stand-ins are present (switched off with -Dstandin.absent=worldedit,javd,...).
package standin;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public final class Standins {
    private Standins() {}

    /** True unless the mod id is listed in the system property standin.absent. */
    public static boolean isPresent(String modId) {
        Set<String> absent = Arrays.stream(System.getProperty("standin.absent", "").split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        return !absent.contains(modId);
    }
}
