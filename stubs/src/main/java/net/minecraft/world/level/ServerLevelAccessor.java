// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ServerLevelAccessor (no game jar is served here).
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {}
