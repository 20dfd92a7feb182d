// Stand-in for WorldEdit's com.sk89q.worldedit.forge.ForgePlayer (no WorldEdit jar is served here).
package com.sk89q.worldedit.forge;

import com.sk89q.worldedit.session.SessionOwner;
import net.minecraft.server.level.ServerPlayer;

import java.util.UUID;

public class ForgePlayer implements SessionOwner {
    private final ServerPlayer player;

    ForgePlayer(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayer() { return player; }

    @Override public UUID getUniqueId() { return player.m_20148_(); }
}
