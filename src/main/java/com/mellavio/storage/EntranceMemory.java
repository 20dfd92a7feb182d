package com.mellavio.storage;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * A player's remembered position and rotation, so they can be returned there.
 * Stored with its dimension key so returns across dimensions work.
 */
public record EntranceMemory(ResourceKey<Level> dimension, double x, double y, double z, float yaw, float pitch) {

    /**
     * Position is kept as doubles and rotation as floats, so the exact spot and facing come back,
     * not just the block.
     */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Dim", dimension.m_135782_().toString());
        t.m_128347_("X", x);
        t.m_128347_("Y", y);
        t.m_128347_("Z", z);
        t.m_128350_("Yaw", yaw);
        t.m_128350_("Pitch", pitch);
        return t;
    }

    /**
     * The dimension is rebuilt as a Level key from its saved string, the same way EntranceChunk
     * does it.
     */
    public static EntranceMemory load(CompoundTag t) {
        ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(t.m_128461_("Dim")));
        return new EntranceMemory(dim, t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z"),
                t.m_128457_("Yaw"), t.m_128457_("Pitch"));
    }
}
