// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.DoubleTag (no game jar is served here).
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double v) { super(v); }
    /** valueOf */
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
    @Override public byte getId() { return 6; }
}
