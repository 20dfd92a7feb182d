// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.SpawnGroupData (no game jar is served here).
package net.minecraft.world.entity;

/** Data shared by a group of mobs spawned together. */
public interface SpawnGroupData {
}
