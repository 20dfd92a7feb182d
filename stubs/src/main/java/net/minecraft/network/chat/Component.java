// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (no game jar is served here).
package net.minecraft.network.chat;

import com.google.gson.*;
import com.mojang.brigadier.Message;
import java.util.Locale;
import java.util.Map;
import net.minecraft.ChatFormatting;

/** Chat text: literal text with an optional colour and sibling components. */
public interface Component extends Message {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(""); }

    /** The plain text of this component and its siblings. */
    @Override String getString();

    /** copy: a mutable copy that can be restyled. */
    MutableComponent m_6881_();

    /** JSON text in the vanilla format: {"text":..,"color":..,"extra":[..]}. */
    class Serializer {
        private Serializer() {}

        /** toJson */
        public static String m_130703_(Component c) { return toTree(c).toString(); }

        private static JsonObject toTree(Component c) {
            MutableComponent m = (MutableComponent) c;
            JsonObject o = new JsonObject();
            if (m.color != null) o.addProperty("color", m.color.getName());
            if (!m.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                m.siblings.forEach(s -> extra.add(toTree(s)));
                o.add("extra", extra);
            }
            o.addProperty("text", m.text);
            return o;
        }

        /** Parses JSON text made by m_130703_ (also a plain JSON string or array); null for JSON null. */
        public static MutableComponent fromJson(String json) { return fromTree(JsonParser.parseString(json)); }

        private static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return new MutableComponent(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement x : e.getAsJsonArray()) {
                    if (first == null) first = fromTree(x);
                    else first.m_7220_(fromTree(x));
                }
                if (first == null) throw new JsonParseException("Empty component array");
                return first;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent m = new MutableComponent(o.has("text") ? o.get("text").getAsString()
                    : o.has("translate") ? o.get("translate").getAsString() : "");
            if (o.has("color")) {
                for (ChatFormatting f : ChatFormatting.values())
                    if (f.getName().equals(o.get("color").getAsString().toLowerCase(Locale.ROOT))) m.color = f;
            }
            if (o.has("extra")) o.getAsJsonArray("extra").forEach(x -> m.m_7220_(fromTree(x)));
            return m;
        }
    }
}
