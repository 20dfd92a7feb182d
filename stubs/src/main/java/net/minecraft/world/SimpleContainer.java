// Stand-in for Minecraft 1.20.1's net.minecraft.world.SimpleContainer (no game jar is served here).
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

/** n plain slots. */
public class SimpleContainer implements Container {
    private final ItemStack[] items;
    private int changes;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }

    @Override public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
        m_6596_();
    }

    /** Counts changes; subclasses (menu inputs) react to them. */
    @Override public void m_6596_() { changes++; }
    public int getChanges() { return changes; }
}
