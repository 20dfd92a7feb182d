// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootDataManager (no game jar is served here).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loot tables read from data/<ns>/loot_tables/**.json in every classpath folder and jar (first one wins). */
public class LootDataManager implements LootDataResolver {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootDataManager.class);
    private static final Pattern PATH = Pattern.compile("data/([a-z0-9_.-]+)/loot_tables/([a-z0-9_./-]+)\\.json");
    private final Map<ResourceLocation, LootTable> tables = new LinkedHashMap<>();

    /**
     * Tables are read once, at construction, from classpath folders and jars, and the first file
     * found for an id wins. Vanilla instead reloads them through the data-pack resource manager,
     * where higher-priority packs override lower ones.
     */
    public LootDataManager() {
        for (File root : classpathRoots()) {
            try {
                if (root.isDirectory()) scanDir(root.toPath());
                else if (root.isFile()) scanJar(root);
            } catch (IOException e) {
                LOGGER.warn("Could not scan {} for loot tables", root, e);
            }
        }
        LOGGER.info("Loaded {} loot tables", tables.size());
    }

    private static Set<File> classpathRoots() {
        Set<File> roots = new LinkedHashSet<>();
        for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!e.isEmpty()) roots.add(new File(e).getAbsoluteFile());
        try {
            Enumeration<URL> urls = LootDataManager.class.getClassLoader().getResources("data");
            for (URL u : Collections.list(urls)) {
                String s = u.toURI().toString();
                if (s.startsWith("file:")) roots.add(new File(u.toURI()).getParentFile());
                else if (s.startsWith("jar:file:")) roots.add(new File(new java.net.URI(s.substring(4, s.indexOf("!/")))));
            }
        } catch (Exception e) {
            LOGGER.warn("Could not list classpath data roots", e);
        }
        return roots;
    }

    private void scanDir(Path root) throws IOException {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                if (!Files.isRegularFile(p)) continue;
                try (InputStream in = Files.newInputStream(p)) { add(rel, in); }
            }
        }
    }

    private void scanJar(File jar) throws IOException {
        try (ZipFile zip = new ZipFile(jar)) {
            List<? extends ZipEntry> entries = Collections.list(zip.entries());
            for (ZipEntry e : entries) {
                if (e.isDirectory()) continue;
                try (InputStream in = zip.getInputStream(e)) { add(e.getName(), in); }
            }
        }
    }

    private void add(String path, InputStream in) throws IOException {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) return;
        ResourceLocation id = new ResourceLocation(m.group(1), m.group(2));
        if (tables.containsKey(id)) return;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            tables.put(id, LootTable.fromJson(JsonParser.parseReader(r).getAsJsonObject()));
        } catch (RuntimeException e) {
            LOGGER.error("Couldn't parse loot table {}", id, e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override public @Nullable <T> T getElement(LootDataType<T> type, ResourceLocation id) {
        // Only loot tables are held; predicates and item modifiers, which vanilla also serves,
        // always give null here.
        return type == LootDataType.f_278413_ ? (T) tables.get(id) : null;
    }

    /** getKeys. */
    public Collection<ResourceLocation> m_278706_(LootDataType<?> type) {
        return type == LootDataType.f_278413_ ? Collections.unmodifiableSet(tables.keySet()) : Set.of();
    }
}
