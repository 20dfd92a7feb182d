/*
 * Builds the shared network channel and registers its three message types with their encoders,
 * decoders and main-thread handlers.
 */
package com.mellavio.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * This is the single mellavio:main channel. The server sends SaveItem to have the client store
 * a stack, and RequestItem to ask for one back. The client answers a request with LoadItem.
 */
public final class MellaVioNetwork {

    /**
     * Both sides accept only an exact match, so changing this string stops connections to peers
     * running another value.
     */
    public static final String PROTOCOL_VERSION = "1";
    public static final ResourceLocation CHANNEL_NAME =
            new ResourceLocation("mellavio", "main");

    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(CHANNEL_NAME)
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(PROTOCOL_VERSION::equals)
            .serverAcceptedVersions(PROTOCOL_VERSION::equals)
            .simpleChannel();

    private MellaVioNetwork() {}

    /**
     * Ids come from call order (Save 0, Request 1, Load 2), so both sides must register in the
     * same order. Reordering shifts the ids. This must run before any send on CHANNEL.
     */
    public static void register() {
        int id = 0;
        CHANNEL.messageBuilder(SaveItemS2CPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SaveItemS2CPacket::encode)
                .decoder(SaveItemS2CPacket::decode)
                .consumerMainThread(SaveItemS2CPacket::handle)
                .add();
        CHANNEL.messageBuilder(RequestItemS2CPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RequestItemS2CPacket::encode)
                .decoder(RequestItemS2CPacket::decode)
                .consumerMainThread(RequestItemS2CPacket::handle)
                .add();
        CHANNEL.messageBuilder(LoadItemC2SPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(LoadItemC2SPacket::encode)
                .decoder(LoadItemC2SPacket::decode)
                .consumerMainThread(LoadItemC2SPacket::handle)
                .add();
    }
}
