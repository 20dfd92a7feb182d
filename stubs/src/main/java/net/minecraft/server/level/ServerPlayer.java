// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer (no game jar is served here).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import standin.HostOutput;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.server = server;
    }

    /** serverLevel. */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerLevel serverLevel() { return m_284548_(); }

    /** teleportTo: moves the player, into another level too. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (m_9236_() != target) {
            m_284548_().removeEntity(this);
            target.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        m_8999_(target, x, y, z, yRot, xRot);
    }

    /** sendSystemMessage: a chat line for this player. */
    @Override public void m_213846_(Component message) {
        HostOutput.println("[to " + m_36316_().getName() + "] " + message.getString());
    }

    @Override public void sendSystemMessage(Component message) { m_213846_(message); }

    /**
     * Respawn instead of removal on death: full health, no effects, at the overworld spawn. The game
     * respawns a new player object, so the tick count starts again at 0.
     */
    @Override protected void onDeathRemove() {
        f_19797_ = 0;
        tickCount = 0;
        m_21153_(m_21233_());
        m_21219_();
        ServerLevel overworld = server.m_129783_();
        BlockPos spawn = overworld.m_220360_();
        m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0, 0);
    }

    @Override public int getPermissionLevel() { return permissionLevel; }

    /** Stand-in: the op level (4 for ops, 0 otherwise), used by /op and /deop. */
    public void setPermissionLevel(int level) { permissionLevel = level; }

    /** A command source for this player, at its position with its permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, new Vec3(m_20185_(), m_20186_(), m_20189_()), m_284548_(),
                permissionLevel, this, server);
    }
}
