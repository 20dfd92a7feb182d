// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ChestMenu (no game jar is served here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** rows × 9 slots over a container, then the player's 27 main and 9 hotbar slots. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int id, Inventory inv, Container container, int rows) {
        super(type, id);
        if (container.m_6643_() < rows * 9) throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + rows * 9);
        this.container = container;
        this.containerRows = rows;
        container.startOpen(inv.f_35978_);
        // Slots here carry no screen position, unlike the game's chest menu, where each container
        // slot sits on an 18-pixel grid.
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(container, i));
        addPlayerSlots(inv);
    }

    public Container getContainer() { return container; }

    @Override public boolean m_6875_(Player player) { return container.stillValid(player); }

    /** Shift-click: container → player slots (from the end), player → container. */
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot s = slots.get(index);
        if (!s.hasItem()) return ItemStack.f_41583_;
        ItemStack st = s.getItem();
        ItemStack before = st.m_41777_();
        int top = containerRows * 9;
        boolean moved = index < top ? moveItemStackTo(st, top, slots.size(), true) : moveItemStackTo(st, 0, top, false);
        if (!moved) return ItemStack.f_41583_;
        if (st.m_41619_()) s.set(ItemStack.f_41583_);
        else s.setChanged();
        return before;
    }

    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        container.stopOpen(player);
    }
}
