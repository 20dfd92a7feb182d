// Stand-in for WorldEdit's com.sk89q.worldedit.forge.ForgeAdapter (no WorldEdit jar is served here).
package com.sk89q.worldedit.forge;

import com.sk89q.worldedit.world.World;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

public final class ForgeAdapter {
    private ForgeAdapter() {}

    public static ForgePlayer adaptPlayer(ServerPlayer player) { return new ForgePlayer(player); }

    public static World adapt(ServerLevel level) { return new ForgeWorld(level); }

    public static ServerLevel adapt(World world) {
        if (world instanceof ForgeWorld fw) return fw.getWorld();
        throw new IllegalArgumentException("Not a Forge world: " + world);
    }

    /**
     * This stub wraps the game's block state as it is; WorldEdit's adapter builds its own state by
     * matching the block type and its properties.
     */
    public static com.sk89q.worldedit.world.block.BlockState adapt(BlockState state) {
        return new com.sk89q.worldedit.world.block.BlockState(state);
    }

    public static BlockState adapt(com.sk89q.worldedit.world.block.BlockState state) { return state.getMinecraftState(); }
}
