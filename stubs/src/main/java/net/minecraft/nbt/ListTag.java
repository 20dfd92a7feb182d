// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag (no game jar is served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/** A list whose elements all share one tag type (0 while empty). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    /** The element type id, 0 for an empty list. */
    public byte getElementType() { return type; }

    private void check(Tag t) {
        if (type == 0) type = t.getId();
        else if (t.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { if (list.size() == 1) type = 0; check(t); return list.set(i, t); }
    @Override public void add(int i, Tag t) { check(t); list.add(i, t); }
    @Override public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = 0;
        return t;
    }

    /** getDouble: the element if it is a DoubleTag, else 0. */
    public double m_128772_(int i) { return i < size() && get(i) instanceof DoubleTag d ? d.getAsDouble() : 0.0; }
    /**
     * These index getters throw on a negative index, unlike the game's ListTag, which returns the
     * default for any index outside the list.
     */
    public int getInt(int i) { return i < size() && get(i) instanceof IntTag t ? t.getAsInt() : 0; }
    public String getString(int i) { return i < size() ? get(i).m_7916_() : ""; }
    public CompoundTag getCompound(int i) { return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    @Override public byte getId() { return 9; }

    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Tag t : list) j.add(t.toString());
        return j.toString();
    }
}
