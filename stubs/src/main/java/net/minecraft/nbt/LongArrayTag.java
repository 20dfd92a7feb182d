// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongArrayTag (no game jar is served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringJoiner;

public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] getAsLongArray() { return data; }
    @Override public byte getId() { return 12; }
    @Override public LongArrayTag m_6426_() { return new LongArrayTag(data.clone()); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "[L;", "]");
        for (long v : data) j.add(v + "L");
        return j.toString();
    }

    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
