// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ItemCombinerMenu (no game jar is served here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** Two inputs (slots 0, 1) and a result (slot 2), then the player's 27 + 9 slots. */
public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    public static final int RESULT_SLOT = 2;
    /** inputSlots: changes re-run createResult. */
    protected final Container f_39769_ = new SimpleContainer(2) {
        @Override public void m_6596_() {
            super.m_6596_();
            slotsChanged(this);
        }
    };
    /** resultSlots */
    protected final ResultContainer f_39768_ = new ResultContainer();
    protected final ContainerLevelAccess access;
    protected final Player player;

    protected ItemCombinerMenu(@Nullable MenuType<?> type, int id, Inventory inv, ContainerLevelAccess access) {
        super(type, id);
        this.access = access;
        this.player = inv.f_35978_;
        addSlot(new Slot(f_39769_, 0));
        addSlot(new Slot(f_39769_, 1));
        addSlot(new Slot(f_39768_, 0) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player p) { return m_6560_(p, hasItem()); }
            @Override public void onTake(Player p, ItemStack stack) { m_142365_(p, stack); }
        });
        addPlayerSlots(inv);
    }

    /** createResult */
    public abstract void m_6640_();
    /** mayPickup */
    protected abstract boolean m_6560_(Player player, boolean hasStack);
    /** onTake */
    protected abstract void m_142365_(Player player, ItemStack stack);

    @Override public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == f_39769_) m_6640_();
    }

    /** removed: inputs go back to the player through the block access (nothing without a block). */
    @Override public void m_6877_(Player p) {
        super.m_6877_(p);
        access.execute((level, pos) -> {
            for (int i = 0; i < f_39769_.m_6643_(); i++) {
                ItemStack st = f_39769_.removeItem(i, Integer.MAX_VALUE);
                if (!st.m_41619_() && !p.m_150109_().m_36054_(st)) p.m_36176_(st, false);
            }
        });
    }

    /** Within 8 blocks of the block behind the menu (always, without one). */
    @Override public boolean m_6875_(Player p) {
        return access.evaluate((level, pos) -> p.distanceToSqr(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64, true);
    }

    /** Shift-click: result or inputs → player slots; player slots → inputs. */
    @Override public ItemStack m_7648_(Player p, int index) {
        Slot s = slots.get(index);
        if (!s.hasItem()) return ItemStack.f_41583_;
        ItemStack st = s.getItem();
        ItemStack before = st.m_41777_();
        boolean moved = index <= RESULT_SLOT ? moveItemStackTo(st, 3, slots.size(), index == RESULT_SLOT) : moveItemStackTo(st, 0, 2, false);
        if (!moved) return ItemStack.f_41583_;
        if (st.m_41619_()) s.set(ItemStack.f_41583_);
        else s.setChanged();
        if (st.m_41613_() == before.m_41613_()) return ItemStack.f_41583_;
        s.onTake(p, st);
        return before;
    }
}
