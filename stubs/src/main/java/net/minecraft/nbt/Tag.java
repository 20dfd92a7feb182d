// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag (no game jar is served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** An NBT value. toString() gives SNBT. */
public interface Tag {
    /** Vanilla type id: byte 1, short 2, int 3, long 4, float 5, double 6, byte[] 7, string 8, list 9, compound 10, int[] 11, long[] 12. */
    byte getId();

    /** Deep copy. */
    Tag m_6426_();

    /** getAsString: the raw text for a StringTag, SNBT for the others. */
    default String m_7916_() { return toString(); }

    /** Writes the payload (no id, no name) in the vanilla binary layout. */
    void write(DataOutput out) throws IOException;
}
