// Stand-in for Minecraft 1.20.1's net.minecraft.world.ContainerHelper (no game jar is served here).
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** The vanilla "Items" layout: a list of {Slot:byte, id, Count:byte, tag?}. */
public class ContainerHelper {
    private ContainerHelper() {}

    /** saveAllItems */
    public static CompoundTag m_18973_(CompoundTag tag, NonNullList<ItemStack> items) { return m_18976_(tag, items, true); }

    /** saveAllItems: with alwaysPutTag false, "Items" is written only when some stack is non-empty. */
    public static CompoundTag m_18976_(CompoundTag tag, NonNullList<ItemStack> items, boolean alwaysPutTag) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (s.m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) i);
            list.add(s.m_41739_(t));
        }
        if (!list.isEmpty() || alwaysPutTag) tag.m_128365_("Items", list);
        return tag;
    }

    /** loadAllItems: by Slot; out-of-range slots are ignored. */
    public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> items) {
        for (Tag e : tag.m_128437_("Items", 10)) {
            CompoundTag t = (CompoundTag) e;
            int slot = t.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.m_41712_(t));
        }
    }
}
