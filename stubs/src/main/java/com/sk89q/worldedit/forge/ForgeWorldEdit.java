// Stand-in for WorldEdit's com.sk89q.worldedit.forge.ForgeWorldEdit (no WorldEdit jar is served here): the //pos1 //pos2 commands.
package com.sk89q.worldedit.forge;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in entry for the host's //pos1 and //pos2: sets a corner of the player's cuboid selection in the player's level. */
public final class ForgeWorldEdit {
    private ForgeWorldEdit() {}

    public static void setPos1(ServerPlayer player, BlockPos pos) { select(player, pos, true); }

    public static void setPos2(ServerPlayer player, BlockPos pos) { select(player, pos, false); }

    private static void select(ServerPlayer player, BlockPos pos, boolean primary) {
        LocalSession session = WorldEdit.getInstance().getSessionManager().get(ForgeAdapter.adaptPlayer(player));
        World world = ForgeAdapter.adapt((ServerLevel) player.m_9236_());
        BlockVector3 v = BlockVector3.at(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (primary) session.selectPrimary(world, v);
        else session.selectSecondary(world, v);
        String size = "";
        if (session.isSelectionComplete()) {
            try {
                size = " (" + ((com.sk89q.worldedit.regions.CuboidRegion) session.getSelection(world)).getVolume() + ")";
            } catch (com.sk89q.worldedit.IncompleteRegionException ignored) {
                // complete selections always yield a region
            }
        }
        player.m_213846_(Component.m_237113_((primary ? "First" : "Second") + " position set to " + v + size + "."));
    }
}
