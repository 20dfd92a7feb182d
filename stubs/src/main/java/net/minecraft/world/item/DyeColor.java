// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.DyeColor (no game jar is served here).
package net.minecraft.world.item;

import java.util.Locale;

/** The 16 dye colours in vanilla id order. */
public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /** e.g. "light_blue". */
    public String getName() { return name().toLowerCase(Locale.ROOT); }
}
