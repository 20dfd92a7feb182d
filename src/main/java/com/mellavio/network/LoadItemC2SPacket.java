/*
 * Carries a nickname and an item stack from client to server. On the main thread the server drops
 * it unless the sender holds permission level 2. Otherwise it reports an empty stack as missing or
 * gives the sender a copy of the stack with a confirmation.
 */
package com.mellavio.network;

import com.mellavio.MellaVio;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.NetworkEvent;

public final class LoadItemC2SPacket {

    /**
     * Must match the limit on the client side; a longer nickname fails to encode or decode.
     */
    private static final int MAX_NICKNAME_LEN = 64;

    private final String nickname;
    private final ItemStack stack;

    public LoadItemC2SPacket(String nickname, ItemStack stack) {
        this.nickname = nickname;
        this.stack = stack;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(nickname, MAX_NICKNAME_LEN);
        buf.m_130055_(stack);
    }

    public static LoadItemC2SPacket decode(FriendlyByteBuf buf) {
        // Reads in the same order encode writes: nickname, then stack.
        String nick = buf.m_130136_(MAX_NICKNAME_LEN);
        ItemStack stack = buf.m_130267_();
        return new LoadItemC2SPacket(nick, stack);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        var c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            // No sender means the packet did not come from a connected player, so nothing is done.
            if (sp == null) return;
            if (!sp.m_20310_(2)) {
                MellaVio.LOGGER.warn("[security] dropped LoadItem from non-op {} (nick='{}')",
                        sp.m_36316_().getName(), nickname);
                return;
            }
            // The client answers with an empty stack when nothing is stored, so empty means "not
            // found" here.
            if (stack.m_41619_()) {
                sp.m_213846_(Component.m_237113_(
                        "[mellavio] No saved item under '" + nickname + "'.")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
            ItemHandlerHelper.giveItemToPlayer(sp, stack.m_41777_());
            sp.m_213846_(Component.m_237113_(
                    "[mellavio] Restored '" + nickname + "' x" + stack.m_41613_() + ".")
                    .m_130940_(ChatFormatting.GREEN));
        });
        // Marked handled at once; the queued work runs later on the server thread.
        c.setPacketHandled(true);
    }
}
