// Stand-in for Minecraft 1.20.1's net.minecraft.ChatFormatting (no game jar is served here).
package net.minecraft;

import java.util.Locale;

/** The text colours the mod uses. */
public enum ChatFormatting {
    DARK_PURPLE, GOLD, GRAY, DARK_GRAY, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE;

    /** The JSON colour name, e.g. "dark_gray". */
    public String getName() { return name().toLowerCase(Locale.ROOT); }
}
