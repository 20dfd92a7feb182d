// Stand-in for WorldEdit's com.sk89q.worldedit.LocalSession (no WorldEdit jar is served here).
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import org.jetbrains.annotations.Nullable;

/** A player's session: a cuboid selection (two corners) in one world. */
public class LocalSession {
    private World selectionWorld;
    private BlockVector3 pos1;
    private BlockVector3 pos2;

    public @Nullable World getSelectionWorld() { return selectionWorld; }

    /** The selected cuboid; throws while a corner is missing or the selection is in another world. */
    public Region getSelection(World world) throws IncompleteRegionException {
        if (world == null || !world.equals(selectionWorld) || pos1 == null || pos2 == null) throw new IncompleteRegionException();
        return new CuboidRegion(world, pos1, pos2);
    }

    /** Stand-in for the cuboid region selector's first corner (//pos1); a corner in another world restarts the selection. */
    public void selectPrimary(World world, BlockVector3 position) {
        if (!world.equals(selectionWorld)) pos2 = null;
        selectionWorld = world;
        pos1 = position;
    }

    /** Stand-in for the cuboid region selector's second corner (//pos2). */
    public void selectSecondary(World world, BlockVector3 position) {
        if (!world.equals(selectionWorld)) pos1 = null;
        selectionWorld = world;
        pos2 = position;
    }

    /** Stand-in: whether both corners are set. */
    public boolean isSelectionComplete() { return pos1 != null && pos2 != null; }
}
