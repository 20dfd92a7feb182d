package com.mellavio.core;

/** Dungeon difficulty setting; each value shifts tier ranks by a fixed amount. */
public enum Difficulty {
    EASY(-1),
    NORMAL(0),
    HARD(1);

    /** Tier rank shift for this difficulty. */
    public final int tierShift;

    Difficulty(int tierShift) { this.tierShift = tierShift; }

    /** Case-insensitive lookup by name; {@link #NORMAL} for null or unknown input. */
    public static Difficulty parse(String s) {
        // Null and unrecognised names both yield NORMAL; no exception is raised and nothing is
        // logged.
        if (s == null) return NORMAL;
        for (Difficulty d : values()) if (d.name().equalsIgnoreCase(s)) return d;
        return NORMAL;
    }
}
