// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag (no game jar is served here).
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float v) { super(v); }
    public static FloatTag valueOf(float v) { return new FloatTag(v); }
    @Override public byte getId() { return 5; }
}
