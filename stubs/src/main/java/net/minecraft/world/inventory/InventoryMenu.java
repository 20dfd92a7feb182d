// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.InventoryMenu (no game jar is served here).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory screen: main 0..26, hotbar 27..35, armour 36..39, offhand 40 (no crafting grid). */
public class InventoryMenu extends AbstractContainerMenu {
    public final Player owner;

    public InventoryMenu(Inventory inv, Player owner) {
        super(null, 0);
        this.owner = owner;
        addPlayerSlots(inv);
        for (int i = Inventory.MAIN; i < Inventory.SIZE; i++) addSlot(new Slot(inv, i));
    }

    @Override public boolean m_6875_(Player player) { return true; }

    /** Shift-click: main ↔ hotbar; armour and offhand go to main/hotbar. */
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot s = slots.get(index);
        if (!s.hasItem()) return ItemStack.f_41583_;
        ItemStack st = s.getItem();
        ItemStack before = st.m_41777_();
        boolean moved = index < 27 ? moveItemStackTo(st, 27, 36, false)
                : index < 36 ? moveItemStackTo(st, 0, 27, false) : moveItemStackTo(st, 0, 36, false);
        if (!moved) return ItemStack.f_41583_;
        if (st.m_41619_()) s.set(ItemStack.f_41583_);
        else s.setChanged();
        return before;
    }
}
