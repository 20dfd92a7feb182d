// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunk: levels keep blocks per position, so a chunk is a view (no game jar is served here).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
}
