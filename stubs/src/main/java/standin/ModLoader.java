// Stand-in only: finds and constructs mods the way Forge's loader does (no Forge loader is served here).
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

public final class ModLoader {
    private ModLoader() {}

    /**
     * For each META-INF/mods.toml on the classpath: scans its jar or folder for {@code @Mod} classes
     * (constructed with the loading context set for that mod) and {@code @Mod.EventBusSubscriber}
     * classes (their static handlers registered on the Forge bus).
     */
    public static void loadMods() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                List<String> modIds = new ArrayList<>();
                try (InputStream in = url.openStream()) {
                    Config toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                    List<Config> mods = toml.get("mods");
                    if (mods != null) for (Config m : mods) modIds.add(m.get("modId"));
                }
                loadLocation(loader, classNames(url), modIds);
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    private static void loadLocation(ClassLoader loader, List<String> classNames, List<String> modIds)
            throws ReflectiveOperationException {
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames) {
            Class<?> c = Class.forName(name, false, loader);
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && modIds.contains(mod.value())) {
                IEventBus modBus = new EventBus();
                ModLoadingContext.setActive(mod.value(), modBus);
                Constructor<?> ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
                ctor.newInstance();
            }
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
        }
        // Every subscriber class collected here goes onto the Forge event bus, whatever bus and
        // side its annotation names; Forge itself puts a subscriber on the mod's own bus when the
        // annotation asks for that, and skips classes meant only for the other physical side.
        for (Class<?> c : subscribers) MinecraftForge.EVENT_BUS.register(c);
    }

    /** Class names in the jar or folder that holds the mods.toml at {@code url}. */
    private static List<String> classNames(URL url) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(url.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class") && !n.contains("-"))
                        .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
            }
            return names;
        }
        Path root = Path.of(url.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().contains("-"))
                    .forEach(p -> {
                        String rel = root.relativize(p).toString();
                        names.add(rel.substring(0, rel.length() - 6).replace(java.io.File.separatorChar, '.'));
                    });
        }
        names.sort(null);
        return names;
    }
}
