// Stand-in for Minecraft 1.20.1's net.minecraft.network.FriendlyByteBuf (no game jar is served here).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.ItemStack;

/**
 * A ByteBuf over a wrapped buffer (shared content, own reader/writer indices; the buffer grows as needed),
 * with the packet helpers: var-ints, length-prefixed UTF-8, NBT and item stacks.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        writeByte(v);
        return this;
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if (b >= 0) return v;
            if (shift >= 28) throw new IllegalStateException("VarInt too big");
        }
    }

    /** writeUtf: var-int byte length, then UTF-8 bytes; at most maxLength characters. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (s.length() > maxLength || bytes.length > maxLength * 3)
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130136_(int maxLength) {
        int n = readVarInt();
        if (n < 0 || n > maxLength * 3 || n > readableBytes())
            throw new IllegalStateException("Bad string length " + n + " (max " + maxLength + " characters)");
        String s = toString(readerIndex(), n, StandardCharsets.UTF_8);
        skipBytes(n);
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** Binary NBT (a single 0 byte for null). */
    public FriendlyByteBuf writeNbt(@Nullable CompoundTag tag) {
        if (tag == null) return (FriendlyByteBuf) writeByte(0);
        try {
            NbtIo.write(tag, new ByteBufOutputStream(this));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    @Nullable public CompoundTag readNbt() {
        if (getByte(readerIndex()) == 0) {
            skipBytes(1);
            return null;
        }
        try {
            return NbtIo.read(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeItem: a presence flag, then the stack saved as NBT (id, count, tag). */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        writeBoolean(!stack.m_41619_());
        return stack.m_41619_() ? this : writeNbt(stack.m_41739_(new CompoundTag()));
    }

    /** readItem */
    public ItemStack m_130267_() {
        return readBoolean() ? ItemStack.m_41712_(readNbt()) : ItemStack.f_41583_;
    }
}
