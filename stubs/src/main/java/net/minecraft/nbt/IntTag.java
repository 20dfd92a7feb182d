// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag (no game jar is served here).
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int v) { super(v); }
    public static IntTag valueOf(int v) { return new IntTag(v); }
    @Override public byte getId() { return 3; }
}
