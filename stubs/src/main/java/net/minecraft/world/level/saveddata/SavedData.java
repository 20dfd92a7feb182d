// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.saveddata.SavedData (no game jar is served here).
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public SavedData() {}

    /** save: fills the tag with the data and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty. */
    public void m_77762_() { dirty = true; }

    public boolean isDirty() { return dirty; }

    /** Writes {"data":{...},"DataVersion":3465} gzip-compressed and clears the dirty flag. */
    public void save(File file) throws IOException {
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        NbtIo.m_128944_(root, file);
        dirty = false;
    }
}
