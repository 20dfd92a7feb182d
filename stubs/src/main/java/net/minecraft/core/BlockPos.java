// Stand-in for Minecraft 1.20.1's net.minecraft.core.BlockPos (no game jar is served here).
package net.minecraft.core;

/** An immutable block position; MutableBlockPos is the movable cursor. */
public class BlockPos extends Vec3i {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    /** asLong: x in bits 38-63, z in bits 12-37, y in bits 0-11. */
    public static long m_121882_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    /** of: unpacks m_121882_. */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** asLong of this position */
    public long m_121878_() { return m_121882_(x, y, z); }

    /** offset by a vector */
    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.x, v.y, v.z); }
    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    /** below */
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    public BlockPos above() { return m_7918_(0, 1, 0); }
    /** immutable */
    public BlockPos m_7949_() { return this; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x; this.y = y; this.z = z;
            return this;
        }

        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
