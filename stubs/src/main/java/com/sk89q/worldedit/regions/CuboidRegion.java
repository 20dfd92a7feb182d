// Stand-in for WorldEdit's com.sk89q.worldedit.regions.CuboidRegion (no WorldEdit jar is served here).
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public class CuboidRegion implements Region {
    private final World world;
    private final BlockVector3 pos1;
    private final BlockVector3 pos2;

    /**
     * The corners are kept as given; WorldEdit's constructor also clamps their Y to the world's
     * height limits.
     */
    public CuboidRegion(World world, BlockVector3 pos1, BlockVector3 pos2) {
        this.world = world;
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    public World getWorld() { return world; }
    @Override public BlockVector3 getMinimumPoint() { return pos1.getMinimum(pos2); }
    @Override public BlockVector3 getMaximumPoint() { return pos1.getMaximum(pos2); }

    public long getVolume() {
        BlockVector3 lo = getMinimumPoint(), hi = getMaximumPoint();
        return (long) (hi.getX() - lo.getX() + 1) * (hi.getY() - lo.getY() + 1) * (hi.getZ() - lo.getZ() + 1);
    }
}
