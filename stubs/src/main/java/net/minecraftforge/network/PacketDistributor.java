// Stand-in for Forge's net.minecraftforge.network.PacketDistributor (no Forge jar is served here).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

/** Where a message goes: one player's (local) client, or from the client to the server. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(NetworkDirection.PLAY_TO_SERVER);

    private final NetworkDirection direction;

    private PacketDistributor(NetworkDirection direction) { this.direction = direction; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(direction, input.get()); }

    public PacketTarget noArg() { return new PacketTarget(direction, null); }

    public static class PacketTarget {
        private final NetworkDirection direction;
        private final Object target;

        PacketTarget(NetworkDirection direction, Object target) {
            this.direction = direction;
            this.target = target;
        }

        public NetworkDirection getDirection() { return direction; }

        /** Stand-in: the receiving player for PLAY_TO_CLIENT, null for the server. */
        public Object getTarget() { return target; }
    }
}
