// Stand-in for WorldEdit's com.sk89q.worldedit.EditSessionBuilder (no WorldEdit jar is served here).
package com.sk89q.worldedit;

import com.sk89q.worldedit.world.World;

public final class EditSessionBuilder {
    private World world;
    private int maxBlocks = -1;

    EditSessionBuilder() {}

    public EditSessionBuilder world(World world) { this.world = world; return this; }

    /** -1 means no limit. */
    public EditSessionBuilder maxBlocks(int maxBlocks) { this.maxBlocks = maxBlocks; return this; }

    public EditSession build() {
        if (world == null) throw new IllegalStateException("No world set");
        return new EditSession(world, maxBlocks);
    }
}
