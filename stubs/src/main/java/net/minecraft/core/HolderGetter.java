// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderGetter (no game jar is served here).
package net.minecraft.core;

/** Lookup handle passed to StructureTemplate.load; the stand-in calls nothing on it. */
public interface HolderGetter<T> {}
