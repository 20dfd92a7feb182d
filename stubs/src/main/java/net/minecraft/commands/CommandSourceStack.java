// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack (no game jar is served here).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Who runs a command: feedback target, position, level, permission level and entity. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(Component.m_237113_("A player is required to run this command here"));
    /**
     * Every message reaches this source in this stub. The game's stack skips messages when it is
     * silent or the source declines them, sends sendSuccess text to operators when logging is
     * allowed, and colours sendFailure text red.
     */
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    @Nullable private final Entity entity;
    private final MinecraftServer server;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permission,
                              @Nullable Entity entity, MinecraftServer server) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.entity = entity;
        this.server = server;
    }

    public MinecraftServer m_81377_() { return server; }
    public ServerLevel m_81372_() { return level; }
    public Vec3 getPosition() { return position; }
    @Nullable public Entity getEntity() { return entity; }
    @Nullable public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw NOT_PLAYER.create();
    }

    @Override public boolean m_6761_(int level) { return permission >= level; }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { source.m_213846_(message.get()); }

    /** sendFailure */
    public void m_81352_(Component message) { source.m_213846_(message); }
}
