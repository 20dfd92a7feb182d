// Stand-in for Minecraft 1.20.1's net.minecraft.util.StringRepresentable (no game jar is served here).
package net.minecraft.util;

/** Values with a lower-case serialized name (block state property values). */
public interface StringRepresentable {
    String getSerializedName();
}
