// Stand-in for WorldEdit's com.sk89q.worldedit.forge.ForgeWorld (no WorldEdit jar is served here).
package com.sk89q.worldedit.forge;

import com.sk89q.worldedit.world.World;
import net.minecraft.server.level.ServerLevel;

/** A WorldEdit world over one game level (equal when the level is the same). */
public record ForgeWorld(ServerLevel getWorld) implements World {
}
