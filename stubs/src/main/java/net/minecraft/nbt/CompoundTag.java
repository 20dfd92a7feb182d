// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag (no game jar is served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.annotation.Nullable;

/** String-keyed tags (insertion order kept). Getters return defaults for absent or wrong-typed keys. */
public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Override public byte getId() { return 10; }

    /** put: stores the tag by reference; returns the previous value. */
    @Nullable public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public void putByte(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    /** putString */
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    /** putInt */
    public void m_128405_(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    /** putDouble */
    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.m_128500_(v)); }
    /** putFloat */
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    /** putLong */
    public void m_128356_(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    /** putBoolean */
    public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.valueOf(v)); }
    /** putLongArray */
    public void m_128388_(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }
    /** putUUID: a 4-int array, most significant int first. */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    @Nullable public Tag get(String key) { return tags.get(key); }

    @Nullable private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }

    public byte getByte(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsByte(); }
    /** getInt */
    public int m_128451_(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsInt(); }
    /** getLong */
    public long m_128454_(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsLong(); }
    /** getFloat */
    public float m_128457_(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsFloat(); }
    /** getDouble */
    public double m_128459_(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsDouble(); }
    /** getBoolean: true for a non-zero number. */
    public boolean m_128471_(String key) { return getByte(key) != 0; }
    public boolean getBoolean(String key) { return m_128471_(key); }
    /** getString: "" when absent or not a string. */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }
    /** getLongArray */
    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0]; }

    public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag t && t.getAsIntArray().length == 4; }

    /** getUUID: reads what m_128362_ wrote. */
    public UUID m_128342_(String key) {
        if (!hasUUID(key)) throw new IllegalArgumentException("No UUID (4-int array) under " + key);
        int[] a = ((IntArrayTag) tags.get(key)).getAsIntArray();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** getCompound: the live child, or a new empty compound when absent. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList: the stored list if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType) ? l : new ListTag();
    }

    /** contains (any type) */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains with a type id (99 = any number). */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.getId() == type || type == 99 && t instanceof NumericTag);
    }
    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }
    /** remove */
    public void m_128473_(String key) { tags.remove(key); }
    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** merge: the argument's keys win; nested compounds merge recursively. */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        tags.forEach((k, v) -> j.add((SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quoteAndEscape(k)) + ":" + v));
        return j.toString();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
