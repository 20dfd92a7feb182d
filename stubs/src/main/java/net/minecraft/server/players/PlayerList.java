// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList (no game jar is served here).
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;
import standin.HostOutput;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    /** broadcastSystemMessage: printed once for all players. */
    public void m_240416_(Component message, boolean overlay) { HostOutput.println("[all] " + message.getString()); }

    /** getPlayer. */
    public @Nullable ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) { return m_11259_(id); }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Stand-in login: an offline-mode player in the overworld at the shared spawn. */
    public ServerPlayer addPlayer(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // No saved player data is loaded and no join message is sent, unlike Minecraft's login.
        ServerLevel overworld = server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, overworld, new GameProfile(id, name));
        p.setPermissionLevel(op ? 4 : 0);
        BlockPos spawn = overworld.m_220360_();
        p.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0, 0);
        overworld.m_7967_(p);
        players.add(p);
        return p;
    }

    public void removePlayer(ServerPlayer player) {
        // Unlike Minecraft's PlayerList.remove, the player's data is not saved.
        players.remove(player);
        player.m_284548_().removeEntity(player);
    }
}
