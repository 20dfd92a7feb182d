// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag (no game jar is served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable number tag; subclasses fix the type id. */
public abstract class NumericTag implements Tag {
    private static final String SUFFIX = " bs Lfd"; // SNBT suffix by type id 1..6 (int has none)
    private final Number value;

    NumericTag(Number value) { this.value = value; }

    public Number getAsNumber() { return value; }
    /**
     * Integer getters truncate toward zero, so a double -1.5 gives -1 here, while the game's float
     * and double tags floor it to -2.
     */
    public byte getAsByte() { return value.byteValue(); }
    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public float getAsFloat() { return value.floatValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override public Tag m_6426_() { return this; }

    @Override public void write(DataOutput out) throws IOException {
        switch (getId()) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override public String toString() { return value + SUFFIX.substring(getId(), getId() + 1).trim(); }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && value.equals(((NumericTag) o).value); }
    @Override public int hashCode() { return value.hashCode(); }
}
