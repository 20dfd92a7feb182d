/*
 * Server-to-client request for the stack stored under a nickname. The client looks it up in
 * ClientItemStore and answers with a LoadItemC2SPacket holding that stack, or an empty one when
 * nothing is stored.
 */
package com.mellavio.network;

import com.mellavio.client.ClientItemStore;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class RequestItemS2CPacket {

    private static final int MAX_NICKNAME_LEN = 64;

    private final String nickname;

    public RequestItemS2CPacket(String nickname) {
        this.nickname = nickname;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(nickname, MAX_NICKNAME_LEN);
    }

    public static RequestItemS2CPacket decode(FriendlyByteBuf buf) {
        return new RequestItemS2CPacket(buf.m_130136_(MAX_NICKNAME_LEN));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor keeps the client-only store from being touched on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            var stack = ClientItemStore.load(nickname);
            MellaVioNetwork.CHANNEL.send(
                    PacketDistributor.SERVER.noArg(),
                    new LoadItemC2SPacket(nickname, stack == null ? ItemStack.f_41583_ : stack));
        }));
        ctx.get().setPacketHandled(true);
    }
}
