/*
 * Server-to-client order to keep a stack under a nickname. The handler runs only on the client and
 * passes both to ClientItemStore.save, the store that RequestItemS2CPacket reads back.
 */
package com.mellavio.network;

import com.mellavio.client.ClientItemStore;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SaveItemS2CPacket {

    private static final int MAX_NICKNAME_LEN = 64;

    private final String nickname;
    private final ItemStack stack;

    public SaveItemS2CPacket(String nickname, ItemStack stack) {
        this.nickname = nickname;
        this.stack = stack;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(nickname, MAX_NICKNAME_LEN);
        buf.m_130055_(stack);
    }

    public static SaveItemS2CPacket decode(FriendlyByteBuf buf) {
        // Field order must mirror encode: nickname, then stack.
        String nick = buf.m_130136_(MAX_NICKNAME_LEN);
        var stack = buf.m_130267_();
        return new SaveItemS2CPacket(nick, stack);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Runs on the client side only, queued onto the main thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientItemStore.save(nickname, stack);
        }));
        ctx.get().setPacketHandled(true);
    }
}
