// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.VoxelShape (no game jar is served here).
package net.minecraft.world.phys.shapes;

/** A block's collision shape; the stand-in only knows empty and full cube (see Shapes.m_83040_ / m_83144_). */
public abstract class VoxelShape {
    /** isEmpty */
    public abstract boolean m_83281_();
}
