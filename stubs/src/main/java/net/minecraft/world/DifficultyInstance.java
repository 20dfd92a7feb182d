// Stand-in for Minecraft 1.20.1's net.minecraft.world.DifficultyInstance (no game jar is served here).
package net.minecraft.world;

/** Local difficulty: the world difficulty scaled by world age, chunk inhabited time and moon phase. */
public class DifficultyInstance {
    private final float effectiveDifficulty;

    /** Stand-in: base difficulty id 0 peaceful .. 3 hard (vanilla takes the Difficulty enum). */
    public DifficultyInstance(int base, long dayTime, long inhabitedTime, float moonBrightness) {
        if (base == 0) { effectiveDifficulty = 0; return; }
        float f = 0.75f;
        float g = clamp((dayTime - 72000f) / 1440000f) * 0.25f;
        f += g;
        float h = clamp(inhabitedTime / 3600000f) * (base == 3 ? 1f : 0.75f);
        h += Math.min(Math.max(moonBrightness * 0.25f, 0f), g);
        if (base == 1) h *= 0.5f;
        effectiveDifficulty = base * (f + h);
    }

    private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }

    /** getSpecialMultiplier: 0 below 2, 1 above 4, linear between. */
    public float m_19057_() {
        if (effectiveDifficulty < 2f) return 0f;
        return effectiveDifficulty > 4f ? 1f : (effectiveDifficulty - 2f) / 2f;
    }
}
