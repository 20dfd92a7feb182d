// Stand-in for Minecraft 1.20.1's net.minecraft.core.Vec3i (no game jar is served here).
package net.minecraft.core;

/** An integer triple with value equality. */
public class Vec3i {
    protected int x, y, z; // mutable only through BlockPos.MutableBlockPos

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** getX */
    public int m_123341_() { return x; }
    /** getY */
    public int m_123342_() { return y; }
    /** getZ */
    public int m_123343_() { return z; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    /** toShortString: "x, y, z" */
    public String m_123344_() { return x + ", " + y + ", " + z; }

    @Override public boolean equals(Object o) { return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
