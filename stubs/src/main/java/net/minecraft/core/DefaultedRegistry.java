// Stand-in for Minecraft 1.20.1's net.minecraft.core.DefaultedRegistry (no game jar is served here).
package net.minecraft.core;

/** In the stand-in an unknown id gives null (callers null-check). */
public interface DefaultedRegistry<T> extends Registry<T> {}
