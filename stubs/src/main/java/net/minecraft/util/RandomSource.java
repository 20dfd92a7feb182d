// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource (no game jar is served here).
package net.minecraft.util;

import java.util.Random;

/** A seeded random source (the same linear congruential generator as vanilla's legacy source). */
public interface RandomSource {
    /** create: a source seeded with the value. */
    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public long nextLong() { return r.nextLong(); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public double nextDouble() { return r.nextDouble(); }
        };
    }

    int nextInt(int bound);
    long nextLong();
    float nextFloat();
    double nextDouble();

    /** nextInt: uniform in [0, bound) */
    default int m_188503_(int bound) { return nextInt(bound); }
    /** nextLong */
    default long m_188505_() { return nextLong(); }
}
