// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent (no game jar is served here).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    final String text;
    @Nullable ChatFormatting color;
    final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) { this.text = text; }

    /** withStyle: sets the colour; returns this. */
    public MutableComponent m_130940_(ChatFormatting format) {
        // Stores any format, bold or reset too, as the colour, unlike Minecraft, where a
        // non-colour format such as bold sets that flag and keeps the colour.
        color = format;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) { return m_130940_(format); }

    /** append: adds a sibling; returns this. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(text);
        siblings.forEach(s -> b.append(s.getString()));
        return b.toString();
    }

    @Override public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text);
        c.color = color;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public String toString() { return getString(); }
}
