// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ChunkPos (no game jar is served here).
package net.minecraft.world.level;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) { f_45578_ = x; f_45579_ = z; }

    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }

    /** asLong: x in the low 32 bits, z in the high 32 bits. */
    public static long m_45589_(int x, int z) { return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }
    @Override public int hashCode() { return Long.hashCode(m_45589_(f_45578_, f_45579_)); }
    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
