// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel (no Forge jar is served here).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Messages registered by index. The console host is an integrated server where each player has a local client:
 * send() encodes to a FriendlyByteBuf; on the next server tick the receiving side decodes it and runs its handler.
 * A message sent to the SERVER from inside a client-side handler comes from that client's player.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);
    /** The player whose local client is handling a message right now (null outside client handlers). */
    private static ServerPlayer activeClient;
    /** Messages on their way, handed over between ticks as the game's connections do. */
    private static final Queue<Runnable> IN_FLIGHT = new ArrayDeque<>();

    private record Message<M>(int index, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final boolean versionAccepted;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, boolean versionAccepted) {
        this.name = name;
        this.versionAccepted = versionAccepted;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<?> msg = byType.get(message.getClass());
        if (msg == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        // A version that either side rejects only makes each send log and drop the message here,
        // whereas Forge refuses the connection during the login handshake.
        if (!versionAccepted || msg.direction != target.getDirection()) {
            LOGGER.warn("Dropped {} on channel {} (direction {}, version accepted {})", message.getClass().getSimpleName(),
                    name, target.getDirection(), versionAccepted);
            return;
        }
        // No network connection exists here, so a client-bound message is handled in-process for
        // the target player. A server-bound message can only be sent while a client handler is
        // running, because only then is activeClient set; in Forge a client can send to the server
        // at any time.
        ServerPlayer client = target.getDirection() == NetworkDirection.PLAY_TO_CLIENT ? (ServerPlayer) target.getTarget() : activeClient;
        if (client == null) {
            LOGGER.warn("Dropped {} on channel {}: no client connection", message.getClass().getSimpleName(), name);
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(msg.index);
        encode(msg, message, buf);
        // Delivery waits until the host's next deliverInFlight call and then runs on that calling
        // thread. Handlers therefore never run inside send, even though no network thread is
        // involved.
        IN_FLIGHT.add(() -> receive(buf, target.getDirection(), client));
    }

    /** Stand-in: delivers the messages on their way, and those their handlers send; the host calls it each tick. */
    public static void deliverInFlight() {
        for (Runnable r; (r = IN_FLIGHT.poll()) != null; ) r.run();
    }

    @SuppressWarnings("unchecked")
    private static <M> void encode(Message<M> msg, Object message, FriendlyByteBuf buf) { msg.encoder.accept((M) message, buf); }

    private void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer client) {
        Message<?> msg = byIndex.get(buf.readVarInt());
        if (msg == null || msg.direction != direction) throw new IllegalStateException("Unknown message index on channel " + name);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, direction == NetworkDirection.PLAY_TO_SERVER ? client : null);
        ServerPlayer previous = activeClient;
        activeClient = direction == NetworkDirection.PLAY_TO_CLIENT ? client : null;
        try {
            handle(msg, buf, context);
        } finally {
            activeClient = previous;
        }
    }

    private static <M> void handle(Message<M> msg, FriendlyByteBuf buf, NetworkEvent.Context context) {
        M decoded = msg.decoder.apply(buf);
        msg.consumer.accept(decoded, () -> context);
        context.setPacketHandled(true);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }

        public void add() {
            if (channel.byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on channel " + channel.name);
            if (encoder == null || decoder == null || consumer == null) throw new IllegalStateException("Incomplete message " + type.getName());
            Message<M> msg = new Message<>(index, type, direction, encoder, decoder, consumer);
            channel.byIndex.put(index, msg);
            channel.byType.put(type, msg);
        }
    }
}
