// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.TagParser (no game jar is served here).
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;

/** SNBT parser: {k:v,...}, [..], [B;..], [I;..], [L;..], quoted strings, 1b 2s 3 4L 5.0f 6.0d, true/false. */
public class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[fd]", Pattern.CASE_INSENSITIVE);
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bsl]?", Pattern.CASE_INSENSITIVE);
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    /** parseTag: the whole text must be one compound. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.compound();
        p.skipWs();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String msg) {
        return new SimpleCommandExceptionType(Component.m_237113_(msg + " at position " + pos + ": " + s)).create();
    }

    private void skipWs() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private char peek() throws CommandSyntaxException {
        skipWs();
        if (pos >= s.length()) throw error("Unexpected end of input");
        return s.charAt(pos);
    }

    private void expect(char c) throws CommandSyntaxException {
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    /** Consumes c if it is next. */
    private boolean accept(char c) throws CommandSyntaxException {
        if (peek() != c) return false;
        pos++;
        return true;
    }

    private Tag value() throws CommandSyntaxException {
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        return literal(unquoted());
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (accept('}')) return tag;
        do {
            char c = peek();
            String key = c == '"' || c == '\'' ? quoted() : unquoted();
            // A trailing comma before '}' reaches this check with an empty key and fails, while
            // the game accepts {a:1,}; lists here also reject a trailing comma, with "Expected
            // value".
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.m_128365_(key, value());
        } while (accept(','));
        expect('}');
        return tag;
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        skipWs();
        // Whitespace after '[' is skipped before this check, so "[ I;1]" is an int array here,
        // while the game looks for the type letter and ';' only directly after '['.
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) {
            char kind = s.charAt(pos);
            pos += 2;
            List<Number> nums = new ArrayList<>();
            if (!accept(']')) {
                do {
                    // Any number is accepted and narrowed, so [B;1,300] gives the bytes 1 and 44,
                    // while the game requires every element to have the array's own type, as in
                    // [B;1b,2b], and rejects the rest.
                    if (!(value() instanceof NumericTag n)) throw error("Expected a number in array");
                    nums.add(n.getAsNumber());
                } while (accept(','));
                expect(']');
            }
            if (kind == 'B') { byte[] a = new byte[nums.size()]; for (int i = 0; i < a.length; i++) a[i] = nums.get(i).byteValue(); return new ByteArrayTag(a); }
            if (kind == 'I') return new IntArrayTag(nums.stream().mapToInt(Number::intValue).toArray());
            return new LongArrayTag(nums.stream().mapToLong(Number::longValue).toArray());
        }
        ListTag list = new ListTag();
        if (accept(']')) return list;
        do {
            Tag t = value();
            if (!list.isEmpty() && t.getId() != list.getElementType()) throw error("Mixed types in list");
            list.add(t);
        } while (accept(','));
        expect(']');
        return list;
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == q) return b.toString();
            if (c == '\\') {
                if (pos >= s.length()) break;
                c = s.charAt(pos++);
                if (c != '\\' && c != q) throw error("Invalid escape '\\" + c + "'");
            }
            b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String unquoted() {
        skipWs();
        int start = pos;
        while (pos < s.length() && isUnquotedChar(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private Tag literal(String w) throws CommandSyntaxException {
        if (w.isEmpty()) throw error("Expected value");
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String body = w.substring(0, w.length() - 1);
            if (DECIMAL.matcher(w).matches()) return last == 'f' ? FloatTag.valueOf(Float.parseFloat(body)) : DoubleTag.m_128500_(Double.parseDouble(body));
            if (INTEGER.matcher(w).matches()) {
                switch (last) {
                    case 'b': return ByteTag.valueOf(Byte.parseByte(body));
                    case 's': return ShortTag.valueOf(Short.parseShort(body));
                    case 'l': return LongTag.valueOf(Long.parseLong(body));
                    default: return IntTag.valueOf(Integer.parseInt(w));
                }
            }
            if (DOUBLE_NO_SUFFIX.matcher(w).matches()) return DoubleTag.m_128500_(Double.parseDouble(w));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as vanilla does
        }
        if (w.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
        if (w.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        return StringTag.m_129297_(w);
    }
}
