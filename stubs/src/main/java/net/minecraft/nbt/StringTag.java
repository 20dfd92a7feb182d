// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.StringTag (no game jar is served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String value;

    /**
     * Null is not checked, so a null value fails only later, while the game's StringTag throws a
     * NullPointerException when it is built.
     */
    private StringTag(String value) { this.value = value; }

    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public byte getId() { return 8; }
    @Override public StringTag m_6426_() { return this; }
    @Override public String m_7916_() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public String toString() { return quoteAndEscape(value); }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && value.equals(t.value); }
    @Override public int hashCode() { return value.hashCode(); }

    /** SNBT quoting: double quotes unless the text holds a double quote before any single quote. */
    public static String quoteAndEscape(String s) {
        StringBuilder b = new StringBuilder(" ");
        char quote = 0;
        for (char c : s.toCharArray()) {
            if (c == '\\') b.append('\\');
            else if (c == '"' || c == '\'') {
                if (quote == 0) quote = c == '"' ? '\'' : '"';
                if (quote == c) b.append('\\');
            }
            b.append(c);
        }
        if (quote == 0) quote = '"';
        b.setCharAt(0, quote);
        return b.append(quote).toString();
    }
}
