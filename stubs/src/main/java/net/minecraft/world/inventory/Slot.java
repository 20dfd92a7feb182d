// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.Slot (no game jar is served here).
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One menu slot showing one slot of a container. */
public class Slot {
    /** container */
    public final Container f_40218_;
    /** The slot's index in its container. */
    public final int slot;
    /** The slot's index in the menu. */
    public int index;

    public Slot(Container container, int slot) {
        this.f_40218_ = container;
        this.slot = slot;
    }

    public ItemStack getItem() { return f_40218_.m_8020_(slot); }
    public boolean hasItem() { return !getItem().m_41619_(); }
    public void set(ItemStack stack) { f_40218_.m_6836_(slot, stack); setChanged(); }
    public void setChanged() { f_40218_.m_6596_(); }
    public boolean mayPlace(ItemStack stack) { return true; }
    public boolean mayPickup(Player player) { return true; }
    public int getMaxStackSize(ItemStack stack) { return Math.min(f_40218_.getMaxStackSize(), stack.m_41741_()); }
    public ItemStack remove(int n) { return f_40218_.removeItem(slot, n); }
    public void onTake(Player player, ItemStack stack) { setChanged(); }

    /** Takes up to min(count, limit) items if the player may. */
    public Optional<ItemStack> tryRemove(int count, int limit, Player player) {
        if (!mayPickup(player)) return Optional.empty();
        if (!(mayPickup(player) && mayPlace(getItem())) && limit < getItem().m_41613_()) return Optional.empty();
        ItemStack out = remove(Math.min(count, limit));
        if (out.m_41619_()) return Optional.empty();
        if (getItem().m_41619_()) set(ItemStack.f_41583_);
        return Optional.of(out);
    }

    public ItemStack safeTake(int count, int limit, Player player) {
        Optional<ItemStack> out = tryRemove(count, limit, player);
        out.ifPresent(s -> onTake(player, s));
        return out.orElse(ItemStack.f_41583_);
    }

    /** Puts up to n items of the stack in; returns what is left of it. */
    public ItemStack safeInsert(ItemStack stack, int n) {
        if (stack.m_41619_() || !mayPlace(stack)) return stack;
        ItemStack cur = getItem();
        int k = Math.min(Math.min(n, stack.m_41613_()), getMaxStackSize(stack) - cur.m_41613_());
        if (k <= 0) return stack;
        if (cur.m_41619_()) set(stack.m_41620_(k));
        else if (ItemStack.m_150942_(cur, stack)) {
            stack.m_41774_(k);
            cur.m_41769_(k);
            set(cur);
        }
        return stack;
    }
}
