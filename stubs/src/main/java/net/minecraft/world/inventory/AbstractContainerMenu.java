// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu (no game jar is served here).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** A screen's slots, the cursor stack and the vanilla click handling. */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    @Nullable private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;
    /** What the viewer was last sent (broadcastChanges). */
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.f_41583_;
    private int stateId;
    private int quickcraftStatus, quickcraftType;
    private final Set<Slot> quickcraftSlots = new LinkedHashSet<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    @Nullable public MenuType<?> getType() { return menuType; }
    public Slot getSlot(int i) { return slots.get(i); }
    public int getStateId() { return stateId; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.f_41583_);
        return slot;
    }

    /** The player's 27 main slots (Inventory 9..35), then the 9 hotbar slots (0..8). */
    protected void addPlayerSlots(Inventory inv) {
        for (int i = 9; i < 36; i++) addSlot(new Slot(inv, i));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inv, i));
    }

    /** broadcastChanges: records changed slots and cursor as sent to the viewer (a new state id if any changed). */
    public void m_38946_() {
        // Unlike the game's menu, which sends changed slots and the cursor to its synchronizer and
        // listeners, this stub sends nothing. It only keeps copies in remoteSlots and
        // remoteCarried and moves the state id when something differs.
        boolean changed = false;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!same(remoteSlots.get(i), now)) {
                remoteSlots.set(i, now.m_41777_());
                changed = true;
            }
        }
        if (!same(remoteCarried, carried)) {
            remoteCarried = carried.m_41777_();
            changed = true;
        }
        if (changed) stateId = stateId + 1 & 32767;
    }

    private static boolean same(ItemStack a, ItemStack b) { return ItemStack.m_150942_(a, b) && a.m_41613_() == b.m_41613_(); }

    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack; }

    public abstract boolean m_6875_(Player player);
    public abstract ItemStack m_7648_(Player player, int index);
    /** canTakeItemForPickAll */
    public boolean m_5882_(ItemStack stack, Slot slot) { return true; }
    public boolean canDragTo(Slot slot) { return true; }

    /** A container of the menu changed. */
    public void slotsChanged(net.minecraft.world.Container container) { m_38946_(); }

    /** removed: the cursor stack goes back to the player's inventory (or is dropped). */
    public void m_6877_(Player player) {
        // The game returns the cursor stack only for a server player, and drops it when that
        // player has disconnected. This stub does it for any player and checks only whether the
        // player is alive.
        if (carried.m_41619_()) return;
        ItemStack c = carried;
        carried = ItemStack.f_41583_;
        if (!player.m_6084_() || !player.m_150109_().m_36054_(c)) player.m_36176_(c, false);
    }

    /** clicked: slotId -999 is outside the window; button 0 left, 1 right (or hotbar number for SWAP). */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.QUICK_CRAFT) {
            quickCraft(slotId, button, player);
            return;
        }
        if (quickcraftStatus != 0) {
            resetQuickCraft();
            return;
        }
        if (slotId != SLOT_CLICKED_OUTSIDE && (slotId < 0 || slotId >= slots.size())) return;
        switch (type) {
            case PICKUP, QUICK_MOVE -> { if (button == 0 || button == 1) pickup(slotId, button, type, player); }
            case SWAP -> { if (slotId >= 0 && (button >= 0 && button < 9 || button == Inventory.OFFHAND)) swap(slots.get(slotId), button, player); }
            case CLONE -> {
                if (slotId >= 0 && player.m_150110_().f_35937_ && carried.m_41619_() && slots.get(slotId).hasItem()) {
                    ItemStack c = slots.get(slotId).getItem().m_41777_();
                    c.m_41764_(c.m_41741_());
                    carried = c;
                }
            }
            case THROW -> {
                if (slotId >= 0 && carried.m_41619_()) {
                    Slot s = slots.get(slotId);
                    player.m_36176_(s.safeTake(button == 0 ? 1 : s.getItem().m_41613_(), Integer.MAX_VALUE, player), true);
                }
            }
            case PICKUP_ALL -> { if (slotId >= 0) pickupAll(slots.get(slotId), button, player); }
            default -> {}
        }
    }

    private void pickup(int slotId, int button, ClickType type, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.m_41619_()) {
                if (button == 0) { player.m_36176_(carried, true); carried = ItemStack.f_41583_; }
                else player.m_36176_(carried.m_41620_(1), true);
            }
            return;
        }
        Slot s = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!s.mayPickup(player)) return;
            for (ItemStack moved = m_7648_(player, slotId); !moved.m_41619_() && ItemStack.isSameItem(s.getItem(), moved); )
                moved = m_7648_(player, slotId);
            return;
        }
        // Unlike the game, no item gets to handle a click on another stack first (a bundle taking
        // or giving items, for instance). Every left or right click here falls straight through to
        // the plain place, take, merge and swap rules below.
        ItemStack in = s.getItem();
        ItemStack c = carried;
        if (in.m_41619_()) {
            if (!c.m_41619_()) carried = s.safeInsert(c, button == 0 ? c.m_41613_() : 1);
        } else if (s.mayPickup(player)) {
            if (c.m_41619_()) {
                int n = button == 0 ? in.m_41613_() : (in.m_41613_() + 1) / 2;
                s.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(t -> { carried = t; s.onTake(player, t); });
            } else if (s.mayPlace(c)) {
                if (ItemStack.m_150942_(in, c)) carried = s.safeInsert(c, button == 0 ? c.m_41613_() : 1);
                else if (c.m_41613_() <= s.getMaxStackSize(c)) { carried = in; s.set(c); }
            } else if (ItemStack.m_150942_(in, c)) {
                s.tryRemove(in.m_41613_(), c.m_41741_() - c.m_41613_(), player).ifPresent(t -> { c.m_41769_(t.m_41613_()); s.onTake(player, t); });
            }
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
        s.setChanged();
    }

    /** SWAP: exchanges the slot with hotbar slot {@code button} (40 = offhand). */
    private void swap(Slot s, int button, Player player) {
        Inventory inv = player.m_150109_();
        ItemStack hot = inv.m_8020_(button);
        ItemStack in = s.getItem();
        if (hot.m_41619_() && in.m_41619_()) return;
        if (hot.m_41619_()) {
            // The game also calls the slot's onSwapCraft with the moved count before clearing it;
            // this stub skips that call.
            if (s.mayPickup(player)) { inv.m_6836_(button, in); s.set(ItemStack.f_41583_); s.onTake(player, in); }
        } else if (in.m_41619_()) {
            if (!s.mayPlace(hot)) return;
            int max = s.getMaxStackSize(hot);
            if (hot.m_41613_() > max) s.set(hot.m_41620_(max));
            else { inv.m_6836_(button, ItemStack.f_41583_); s.set(hot); }
        } else if (s.mayPickup(player) && s.mayPlace(hot)) {
            int max = s.getMaxStackSize(hot);
            if (hot.m_41613_() > max) {
                s.set(hot.m_41620_(max));
                s.onTake(player, in);
                if (!inv.m_36054_(in)) player.m_36176_(in, true);
            } else {
                inv.m_6836_(button, in);
                s.set(hot);
                s.onTake(player, in);
            }
        }
    }

    /** PICKUP_ALL (double click): gathers matching stacks, partial ones first, skipping refused slots. */
    private void pickupAll(Slot clicked, int button, Player player) {
        if (carried.m_41619_() || clicked.hasItem() && clicked.mayPickup(player)) return;
        int start = button == 0 ? 0 : slots.size() - 1, step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < slots.size() && carried.m_41613_() < carried.m_41741_(); i += step) {
                Slot o = slots.get(i);
                ItemStack it = o.getItem();
                if (it.m_41619_() || !ItemStack.m_150942_(it, carried) || !o.mayPickup(player) || !m_5882_(carried, o)) continue;
                if (pass == 0 && it.m_41613_() == it.m_41741_()) continue;
                carried.m_41769_(o.safeTake(it.m_41613_(), carried.m_41741_() - carried.m_41613_(), player).m_41613_());
            }
        }
    }

    /** QUICK_CRAFT (drag): button = type << 2 | phase (0 start, 1 add slot, 2 end); type 0 split, 1 one each, 2 clone. */
    private void quickCraft(int slotId, int button, Player player) {
        int prev = quickcraftStatus;
        quickcraftStatus = button & 3;
        if ((prev != 1 || quickcraftStatus != 2) && prev != quickcraftStatus || carried.m_41619_()) {
            resetQuickCraft();
        } else if (quickcraftStatus == 0) {
            quickcraftType = button >> 2 & 3;
            if (quickcraftType < 2 || quickcraftType == 2 && player.m_150110_().f_35937_) {
                quickcraftStatus = 1;
                quickcraftSlots.clear();
            } else resetQuickCraft();
        } else if (quickcraftStatus == 1) {
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot s = slots.get(slotId);
            if (canPlace(s, carried) && (quickcraftType == 2 || carried.m_41613_() > quickcraftSlots.size()) && canDragTo(s))
                quickcraftSlots.add(s);
        } else {
            if (quickcraftSlots.size() == 1) {
                int i = quickcraftSlots.iterator().next().index;
                resetQuickCraft();
                m_150399_(i, quickcraftType, ClickType.PICKUP, player);
                return;
            }
            if (!quickcraftSlots.isEmpty()) {
                ItemStack src = carried.m_41777_();
                int left = carried.m_41613_();
                int each = quickcraftType == 0 ? src.m_41613_() / quickcraftSlots.size() : quickcraftType == 1 ? 1 : src.m_41741_();
                for (Slot s : quickcraftSlots) {
                    if (!canPlace(s, carried) || quickcraftType != 2 && carried.m_41613_() < quickcraftSlots.size() || !canDragTo(s)) continue;
                    int have = s.getItem().m_41613_();
                    int n = Math.min(each + have, Math.min(src.m_41741_(), s.getMaxStackSize(src)));
                    left -= n - have;
                    ItemStack put = src.m_41777_();
                    put.m_41764_(n);
                    s.set(put);
                }
                src.m_41764_(left);
                carried = src.m_41619_() ? ItemStack.f_41583_ : src;
            }
            resetQuickCraft();
        }
    }

    private static boolean canPlace(Slot s, ItemStack stack) {
        return s.mayPlace(stack) && (!s.hasItem() || ItemStack.m_150942_(s.getItem(), stack));
    }

    private void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    /** moveItemStackTo: merges into matching stacks in [start, end), then empty slots; true if anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot s = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack cur = s.getItem();
                if (pass == 0 ? cur.m_41619_() || !ItemStack.m_150942_(cur, stack) : !cur.m_41619_() || !s.mayPlace(stack)) continue;
                int room = s.getMaxStackSize(stack) - cur.m_41613_();
                int n = Math.min(room, stack.m_41613_());
                if (n <= 0) continue;
                if (pass == 0) { cur.m_41769_(n); stack.m_41774_(n); s.setChanged(); }
                else s.set(stack.m_41620_(n));
                moved = true;
            }
        }
        return moved;
    }
}
