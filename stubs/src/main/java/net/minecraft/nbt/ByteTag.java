// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag (no game jar is served here).
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(v); }
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static ByteTag valueOf(boolean b) { return new ByteTag((byte) (b ? 1 : 0)); }
    @Override public byte getId() { return 1; }
}
