// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteArrayTag (no game jar is served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringJoiner;

public class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    @Override public byte getId() { return 7; }
    @Override public ByteArrayTag m_6426_() { return new ByteArrayTag(data.clone()); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "[B;", "]");
        for (byte v : data) j.add(v + "B");
        return j.toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
