// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntArrayTag (no game jar is served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringJoiner;

public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsIntArray() { return data; }
    @Override public byte getId() { return 11; }
    @Override public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "[I;", "]");
        for (int v : data) j.add(v + "");
        return j.toString();
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
