// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.Vec3 (no game jar is served here).
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** atCenterOf */
    public static Vec3 m_82512_(Vec3i p) { return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5); }

    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
