package com.mellavio.core;

/**
 * Tier classification for dungeon content. Comparisons are by rank.
 *
 * Chest colours: white=Very Easy, lime=Easy, orange=Medium, yellow=Hard,
 * red=Very Hard.
 */
public enum Tier {
    VERY_EASY(0),
    EASY(1),
    MEDIUM(2),
    HARD(3),
    VERY_HARD(4),
    BOSS(5);

    public final int rank;

    Tier(int rank) { this.rank = rank; }

    /** Lookup by rank (0..5). Returns {@code null} if out of range. */
    public static Tier byRank(int rank) {
        // Linear scan over six values; any rank outside 0..5 gives null.
        for (Tier t : values()) if (t.rank == rank) return t;
        return null;
    }

    /** Step to a different tier by ± n. Returns {@code null} if the result is out of range. */
    public Tier shift(int delta) {
        // Null past either end, e.g. BOSS.shift(1) asks for rank 6. VERY_HARD.shift(1) lands on
        // BOSS.
        return byRank(rank + delta);
    }
}
