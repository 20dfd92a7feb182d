// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtIo (no game jar is served here).
package net.minecraft.nbt;

import java.io.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Vanilla binary NBT: a root compound written as id 10, empty name, payload; files are gzip-compressed. */
public final class NbtIo {
    private NbtIo() {}

    /** readCompressed */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return read(in);
        }
    }

    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            write(tag, out);
        }
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(10, in, 0);
    }

    static Tag readPayload(int id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (id) {
            case 1: return ByteTag.valueOf(in.readByte());
            case 2: return ShortTag.valueOf(in.readShort());
            case 3: return IntTag.valueOf(in.readInt());
            case 4: return LongTag.valueOf(in.readLong());
            case 5: return FloatTag.valueOf(in.readFloat());
            case 6: return DoubleTag.m_128500_(in.readDouble());
            case 7: { byte[] a = new byte[length(in)]; in.readFully(a); return new ByteArrayTag(a); }
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                // A list header with element type 0 and a non-zero count fails below with the
                // invalid-id IOException, while the game throws a RuntimeException about a missing
                // list type.
                int type = in.readByte(), n = length(in);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(type, in, depth + 1));
                return list;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (int type; (type = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.m_128365_(key, readPayload(type, in, depth + 1));
                }
                return c;
            }
            case 11: { int[] a = new int[length(in)]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case 12: { long[] a = new long[length(in)]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            default: throw new IOException("Invalid tag id " + id);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        return n;
    }
}
