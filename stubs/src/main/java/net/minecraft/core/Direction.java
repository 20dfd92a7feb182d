// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction (no game jar is served here).
package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
