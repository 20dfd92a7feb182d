// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.RenderShape (no game jar is served here).
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }
