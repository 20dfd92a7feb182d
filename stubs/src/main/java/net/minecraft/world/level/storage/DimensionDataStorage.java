// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.DimensionDataStorage (no game jar is served here).
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Saved data of one level, cached by name, stored as <dataFolder>/<name>.dat. */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Map<String, SavedData> cache = new HashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    private File file(String name) { return new File(dataFolder, name + ".dat"); }

    /** computeIfAbsent: the cached instance, else loaded from its file, else created. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data = null;
        File f = file(name);
        if (f.isFile()) {
            try {
                // The tag is passed on without the data-fixer upgrade vanilla applies to files
                // with an older DataVersion.
                data = load.apply(NbtIo.m_128937_(f).m_128469_("data"));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Error loading saved data: {}", name, e);
            }
        }
        if (data == null) data = create.get();
        cache.put(name, data);
        return data;
    }

    /** save: writes the dirty data. */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                dataFolder.mkdirs();
                data.save(file(name));
            } catch (IOException e) {
                LOGGER.error("Could not save data {}", name, e);
            }
        });
    }
}
