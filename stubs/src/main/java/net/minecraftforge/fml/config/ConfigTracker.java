// Stand-in for Forge's net.minecraftforge.fml.config.ConfigTracker (no Forge jar is served here): loads, watches and saves mod configs.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in API for the host: {@link #loadAll}, {@link #pollAll} (once per tick) and {@link #saveAll}. */
public final class ConfigTracker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);
    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    private static final Map<ModConfig, CommentedFileConfig> FILES = new LinkedHashMap<>();
    private static final Map<ModConfig, String> STAMPS = new HashMap<>();

    private ConfigTracker() {}

    public static synchronized void register(ModConfig config) { CONFIGS.add(config); }

    /** Reads or creates each registered config file, corrects it (writing corrections back), binds its spec, posts Loading. */
    public static synchronized void loadAll(Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModConfig config : CONFIGS) {
            if (FILES.containsKey(config)) continue;
            // Every config type, SERVER included, is read from this one directory when loadAll
            // runs, unlike Forge, which loads SERVER configs per world from that world's
            // serverconfig folder when a server starts.
            CommentedFileConfig file = CommentedFileConfig.builder(configDir.resolve(config.getFileName()), TomlFormat.instance())
                    .sync().preserveInsertionOrder().build();
            FILES.put(config, file);
            load(config, file, true);
            config.getBus().post(new ModConfigEvent.Loading(config));
        }
    }

    /** Reloads every config whose file changed since it was last loaded or saved here, posting Reloading. */
    public static synchronized void pollAll() {
        for (Map.Entry<ModConfig, CommentedFileConfig> e : FILES.entrySet()) {
            // Change is detected here by comparing a modification-time and size stamp each time
            // this is called, whereas Forge watches the config files on a background thread. Load
            // and saveAll refresh the stamp, so this tracker's own writes never look like outside
            // edits.
            if (stamp(e.getValue().getNioPath()).equals(STAMPS.get(e.getKey()))) continue;
            LOGGER.debug("Config file {} changed, reloading", e.getKey().getFileName());
            load(e.getKey(), e.getValue(), false);
            e.getKey().getBus().post(new ModConfigEvent.Reloading(e.getKey()));
        }
    }

    /** Writes every loaded config's current values to its file. */
    public static synchronized void saveAll() {
        for (Map.Entry<ModConfig, CommentedFileConfig> e : FILES.entrySet()) {
            e.getValue().save();
            STAMPS.put(e.getKey(), stamp(e.getValue().getNioPath()));
        }
    }

    private static void load(ModConfig config, CommentedFileConfig file, boolean first) {
        Path path = file.getNioPath();
        boolean existed = Files.exists(path);
        try {
            file.load();
        } catch (ParsingException ex) {
            if (!first) {
                LOGGER.warn("Config file {} is not valid TOML, keeping the previous values: {}", path, ex.getMessage());
                STAMPS.put(config, stamp(path));
                return;
            }
            LOGGER.warn("Config file {} is not valid TOML, backing it up and recreating it: {}", path, ex.getMessage());
            try {
                Files.move(path, path.resolveSibling(path.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException io) {
                throw new UncheckedIOException(io);
            }
            file.clear();
        }
        int corrected = config.getSpec().correct(file);
        if (corrected > 0) {
            if (existed) LOGGER.warn("Config file {} had {} missing or invalid entries, corrected", path, corrected);
            else LOGGER.info("Created config file {} with default values", path);
            file.save();
        }
        config.getSpec().acceptConfig(file);
        STAMPS.put(config, stamp(path));
    }

    private static String stamp(Path path) {
        try {
            return Files.getLastModifiedTime(path) + "/" + Files.size(path);
        } catch (IOException e) {
            return "missing";
        }
    }
}
