// Stand-in for Forge's net.minecraftforge.network.NetworkEvent (no Forge jar is served here).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    private NetworkEvent() {}

    /** What a message handler gets: the direction and, for client-to-server messages, the sending player. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The sending player for PLAY_TO_SERVER messages, null on the client. */
        public @Nullable ServerPlayer getSender() { return sender; }

        /** Runs the work on the receiving side's main thread: here, at once (handlers already run on it). */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(NetworkEvent.class).error("Encountered exception during enqueued work", e);
                return CompletableFuture.failedFuture(e);
            }
        }

        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }
    }
}
