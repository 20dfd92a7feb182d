// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory (no game jar is served here).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 41 slots: 0..8 hotbar, 9..35 main, 36..39 armour (feet..head), 40 offhand. */
public class Inventory implements Container {
    public static final int SIZE = 41, MAIN = 36, OFFHAND = 40;
    public final Player f_35978_;
    private final ItemStack[] items = new ItemStack[SIZE];
    /** The selected hotbar slot. */
    public int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public ItemStack getSelected() { return items[selected]; }

    @Override public int m_6643_() { return SIZE; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < SIZE ? items[slot] : ItemStack.f_41583_; }
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; m_6596_(); }
    @Override public void m_6596_() { timesChanged++; }
    public int getTimesChanged() { return timesChanged; }

    /**
     * add: merges into matching stacks (selected slot, offhand, then 0..35) and then fills free main slots.
     * The given stack shrinks by what went in; true if all of it did.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int[] order = new int[MAIN + 2];
        order[0] = selected;
        order[1] = OFFHAND;
        for (int i = 0; i < MAIN; i++) order[i + 2] = i;
        for (int i : order) {
            ItemStack cur = items[i];
            if (!cur.m_41619_() && ItemStack.m_150942_(cur, stack)) {
                int n = Math.min(stack.m_41613_(), Math.min(cur.m_41741_(), 64) - cur.m_41613_());
                if (n > 0) { cur.m_41769_(n); stack.m_41774_(n); m_6596_(); }
                if (stack.m_41619_()) return true;
            }
        }
        for (int i = 0; i < MAIN && !stack.m_41619_(); i++) {
            if (items[i].m_41619_()) {
                int n = Math.min(stack.m_41613_(), stack.m_41741_());
                m_6836_(i, stack.m_41620_(n));
            }
        }
        return stack.m_41619_();
    }

    /** Vanilla layout: list of {Slot:byte, id, Count, tag}, armour at 100.., offhand at 150. */
    public ListTag save(ListTag list) {
        for (int i = 0; i < SIZE; i++) {
            if (items[i].m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) (i < MAIN ? i : i < OFFHAND ? 100 + i - MAIN : 150));
            list.add(items[i].m_41739_(t));
        }
        return list;
    }

    public void load(ListTag list) {
        Arrays.fill(items, ItemStack.f_41583_);
        for (Tag e : list) {
            CompoundTag t = (CompoundTag) e;
            int s = t.getByte("Slot") & 255;
            int i = s < MAIN ? s : s >= 100 && s < 104 ? MAIN + s - 100 : s == 150 ? OFFHAND : -1;
            if (i >= 0) items[i] = ItemStack.m_41712_(t);
        }
    }
}
