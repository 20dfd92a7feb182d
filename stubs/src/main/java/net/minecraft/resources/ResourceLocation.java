// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceLocation (no game jar is served here).
package net.minecraft.resources;

import javax.annotation.Nullable;

/** A namespaced id "namespace:path"; the namespace defaults to minecraft. */
public class ResourceLocation {
    private final String namespace, path;

    public ResourceLocation(String namespace, String path) {
        // Invalid text throws IllegalArgumentException here, where Minecraft throws its own
        // ResourceLocationException, a RuntimeException that is not an IllegalArgumentException.
        if (!validNamespace(namespace) || !validPath(path))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) { this(namespaceOf(id), id.substring(id.indexOf(':') + 1)); }

    private static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon <= 0 ? "minecraft" : id.substring(0, colon); // ":path" also means minecraft
    }

    /** tryParse: null when the text is not a valid id. */
    @Nullable public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean validNamespace(String s) { return s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'); }
    private static boolean validPath(String s) { return s.chars().allMatch(c -> c == '/' || c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'); }

    /** getNamespace */
    public String m_135827_() { return namespace; }
    /** getPath */
    public String m_135815_() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
}
