/*
 * Names the chunk of a dungeon entrance by its dimension key and chunk coordinates. It saves the
 * dimension as its location string next to the X and Z chunk indices, and load rebuilds the key
 * against Registries.f_256858_.
 */
package com.mellavio.storage;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A chunk position in a given dimension, remembered for a dungeon entrance. */
public record EntranceChunk(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
    /**
     * Builds a new ChunkPos on each call from the two stored indices.
     */
    public ChunkPos pos() { return new ChunkPos(chunkX, chunkZ); }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        // Only the dimension's location is saved; the registry is not stored, and load assumes
        // Registries.f_256858_.
        t.m_128359_("Dim", dimension.m_135782_().toString());
        t.m_128405_("CX", chunkX);
        t.m_128405_("CZ", chunkZ);
        return t;
    }

    public static EntranceChunk load(CompoundTag t) {
        ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(t.m_128461_("Dim")));
        return new EntranceChunk(dim, t.m_128451_("CX"), t.m_128451_("CZ"));
    }
}
