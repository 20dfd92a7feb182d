// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongTag (no game jar is served here).
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long v) { super(v); }
    public static LongTag valueOf(long v) { return new LongTag(v); }
    @Override public byte getId() { return 4; }
}
