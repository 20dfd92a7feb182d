// Stand-in for Forge's net.minecraftforge.network.NetworkRegistry (no Forge jar is served here).
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    public static final class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "1";
        private Predicate<String> clientAccepted = v -> true;
        private Predicate<String> serverAccepted = v -> true;

        private ChannelBuilder(ResourceLocation name) { this.name = name; }

        public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) { this.version = version; return this; }
        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) { this.clientAccepted = accepted; return this; }
        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) { this.serverAccepted = accepted; return this; }

        /**
         * Creates and registers the channel. The local client and the server share this channel's version, so the
         * channel is usable only when both sides accept it.
         */
        public SimpleChannel simpleChannel() {
            if (CHANNELS.containsKey(name)) throw new IllegalArgumentException("Network channel " + name + " already registered.");
            String v = version.get();
            SimpleChannel channel = new SimpleChannel(name, clientAccepted.test(v) && serverAccepted.test(v));
            CHANNELS.put(name, channel);
            return channel;
        }
    }
}
