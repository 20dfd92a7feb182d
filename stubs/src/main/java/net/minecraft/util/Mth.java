// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth (no game jar is served here).
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** floor */
    public static int m_14107_(double v) { return (int) Math.floor(v); }

    /** clamp */
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
}
