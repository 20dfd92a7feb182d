// Stand-in for WorldEdit's com.sk89q.worldedit.regions.Region (no WorldEdit jar is served here).
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public interface Region {
    /** Inclusive lower corner of the bounding box. */
    BlockVector3 getMinimumPoint();

    /** Inclusive upper corner of the bounding box. */
    BlockVector3 getMaximumPoint();
}
