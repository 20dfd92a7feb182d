// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ShortTag (no game jar is served here).
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short v) { super(v); }
    public static ShortTag valueOf(short v) { return new ShortTag(v); }
    @Override public byte getId() { return 2; }
}
