// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ResultContainer (no game jar is served here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The one-slot output of a crafting-like menu. */
public class ResultContainer implements Container {
    private ItemStack item = ItemStack.f_41583_;

    @Override public int m_6643_() { return 1; }
    @Override public ItemStack m_8020_(int slot) { return slot == 0 ? item : ItemStack.f_41583_; }
    @Override public void m_6836_(int slot, ItemStack stack) { if (slot == 0) item = stack; }

    /** Taking from the result always takes the whole stack. */
    @Override public ItemStack removeItem(int slot, int n) {
        ItemStack out = slot == 0 ? item : ItemStack.f_41583_;
        if (slot == 0) item = ItemStack.f_41583_;
        return out;
    }

    /** Nothing to save or recompute for a result slot. */
    @Override public void m_6596_() {}
}
