// Stand-in for Minecraft 1.20.1's net.minecraft.world.Container (no game jar is served here).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public interface Container {
    /** getContainerSize */
    int m_6643_();
    /** getItem: the live stack (EMPTY if none). */
    ItemStack m_8020_(int slot);
    /** setItem: stores the stack object itself. */
    void m_6836_(int slot, ItemStack stack);
    /** setChanged */
    void m_6596_();

    default int getMaxStackSize() { return 64; }

    default boolean isEmpty() {
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }

    /** removeItem: splits up to n items off the slot's stack. */
    default ItemStack removeItem(int slot, int n) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || n <= 0) return ItemStack.f_41583_;
        ItemStack out = s.m_41620_(n);
        if (s.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        else m_6596_();
        return out;
    }

    default boolean stillValid(Player player) { return true; }
    default void startOpen(Player player) {}
    default void stopOpen(Player player) {}
}
