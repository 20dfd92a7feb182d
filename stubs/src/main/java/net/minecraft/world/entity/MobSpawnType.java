// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.MobSpawnType (no game jar is served here).
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, SPAWNER, EVENT, MOB_SUMMONED, COMMAND, SPAWN_EGG
}
