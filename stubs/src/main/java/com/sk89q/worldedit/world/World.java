// Stand-in for WorldEdit's com.sk89q.worldedit.world.World (no WorldEdit jar is served here).
package com.sk89q.worldedit.world;

public interface World {
}
