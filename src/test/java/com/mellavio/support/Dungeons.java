package com.mellavio.support;

/** Test helper: builds a small marked structure in the overworld through host commands. */
public final class Dungeons {
    private Dungeons() {}

    /**
     * A 7x5x7 stone shell with min corner (x, 64, z): a spawn pad (black concrete), an exit pad
     * (purple wool), a very-easy mob marker (white wool), a boss marker (black wool) and a very-easy
     * chest marker (white concrete) on the floor. Returns the two corners as "x1 y1 z1 x2 y2 z2".
     */
    public static String build(int x, int z) {
        int y = 64;
        Host.run("/fill " + x + " " + y + " " + z + " " + (x + 6) + " " + (y + 4) + " " + (z + 6) + " minecraft:stone",
                "/fill " + (x + 1) + " " + (y + 1) + " " + (z + 1) + " " + (x + 5) + " " + (y + 3) + " " + (z + 5) + " minecraft:air",
                "/setblock " + (x + 1) + " " + (y + 1) + " " + (z + 1) + " minecraft:black_concrete",
                "/setblock " + (x + 5) + " " + (y + 1) + " " + (z + 1) + " minecraft:purple_wool",
                "/setblock " + (x + 3) + " " + (y + 1) + " " + (z + 3) + " minecraft:white_wool",
                "/setblock " + (x + 5) + " " + (y + 1) + " " + (z + 5) + " minecraft:black_wool",
                "/setblock " + (x + 1) + " " + (y + 1) + " " + (z + 5) + " minecraft:white_concrete");
        return x + " " + y + " " + z + " " + (x + 6) + " " + (y + 4) + " " + (z + 6);
    }

    /** Builds the structure and captures it as {@code name}; returns what the capture printed. */
    public static String capture(String name, int x, int z) {
        return Host.text("/dungeon set " + name + " " + build(x, z));
    }
}
