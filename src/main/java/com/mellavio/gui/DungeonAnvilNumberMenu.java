package com.mellavio.gui;

import com.mellavio.core.Tier;
import com.mellavio.storage.DungeonMobOverrides;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.MobEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Anvil-backed numeric editor for a single per-dungeon MobEntry slot
 * (Min, Max, or Weight). The input slot arrives pre-loaded with a paper
 * carrying the current value; the player types a number, takes the result
 * slot, and the override applies as a replacement entry in
 * {@code mobOverrides[name].mobs[tier]}.
 */
public final class DungeonAnvilNumberMenu extends AnvilMenu {

    public enum Field { MIN, MAX, WEIGHT }

    private final Inventory inv;
    private final String dungeonName;
    private final Tier tier;
    /** Index of the entry being edited; out-of-range indices are ignored. */
    private final int entryIndex;
    private final Field field;
    private String currentText;

    public DungeonAnvilNumberMenu(int id, Inventory inv,
                                  String dungeonName, Tier tier,
                                  int entryIndex, Field field,
                                  int initialValue) {
        super(id, inv, ContainerLevelAccess.f_39287_);
        this.inv = inv;
        this.dungeonName = dungeonName;
        this.tier = tier;
        this.entryIndex = entryIndex;
        this.field = field;
        // Values below 1 are shown as 1. The paper count is held to 1..64: an initial 0 gives "1"
        // and one paper, and 200 gives "200" and 64 papers.
        int seed = Math.max(1, initialValue);
        this.currentText = String.valueOf(seed);
        ItemStack paper = new ItemStack(Items.f_42516_, Math.max(1, Math.min(64, seed)));
        paper.m_41714_(Component.m_237113_(currentText));
        this.f_39769_.m_6836_(0, paper);
        m_6640_();
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    /**
     * The paper seeded into the input slots belongs to the editor: clicks on slots 0 and 1 are
     * ignored and double-click collecting skips them (and the result, as the game's anvil does), so
     * the player never takes it out.
     */
    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (slotId == 0 || slotId == 1) return;
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) { return slot.f_40218_ != f_39769_ && slot.f_40218_ != f_39768_; }

    /**
     * Shift-click moves nothing. On the result slot (2) it applies the value as taking it does, so
     * the preview paper never lands in the inventory.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index == 2 && m_142621_().m_41619_()) m_142365_(player, f_39768_.m_8020_(0));
        return ItemStack.f_41583_;
    }

    @Override
    protected boolean m_6560_(Player player, boolean hasStack) { return hasStack && parseCurrent() >= 1; }

    /**
     * currentText is set before the super call, so any result rebuild that the call triggers
     * parses the new text. Null is stored as "" so that trim() never sees null.
     */
    @Override
    public boolean m_39020_(String name) {
        currentText = name == null ? "" : name;
        return super.m_39020_(name);
    }

    @Override
    public void m_6640_() {
        ItemStack input = f_39769_.m_8020_(0);
        if (input.m_41619_()) {
            f_39768_.m_6836_(0, ItemStack.f_41583_);
            m_38946_();
            return;
        }
        int parsed = parseCurrent();
        // parseCurrent already lifts 0 and negatives to 1, so this branch is hit only for text
        // that is not an integer.
        if (parsed < 1) {
            ItemStack invalid = new ItemStack(Items.f_42127_);
            invalid.m_41714_(Component.m_237113_("Type a positive integer, then click")
                .m_130940_(ChatFormatting.RED));
            f_39768_.m_6836_(0, invalid);
            m_38946_();
            return;
        }
        if (parsed > 9999) parsed = 9999;
        ItemStack out = new ItemStack(Items.f_42516_, Math.max(1, Math.min(64, parsed)));
        out.m_41714_(Component.m_237113_(fieldLabel() + " = " + parsed)
            .m_130940_(ChatFormatting.GREEN));
        f_39768_.m_6836_(0, out);
        m_38946_();
    }

    private String fieldLabel() {
        return switch (field) {
            case MIN    -> "Min";
            case MAX    -> "Max";
            case WEIGHT -> "Weight";
        };
    }

    /**
     * The text is parsed again here rather than read from the result stack. After the value is
     * applied, the player is sent back to the manage page for the same tier and entry.
     */
    @Override
    protected void m_142365_(Player player, ItemStack stack) {
        int value = parseCurrent();
        if (value < 1) return;
        applyValue(Math.min(value, 9999));
        if (player instanceof ServerPlayer sp) {
            sp.f_36096_.m_142503_(ItemStack.f_41583_);
            sp.m_6915_();
            reopenManage(sp);
        }
    }

    /**
     * Returns -1 only when the text is not an int: "-5" gives 1, and "abc" or "99999999999" give
     * -1.
     */
    private int parseCurrent() {
        try { return Math.max(1, Integer.parseInt(currentText.trim())); }
        catch (NumberFormatException ex) { return -1; }
    }

    /**
     * Edits a copy of the tier list and writes it back through ov.set and putMobOverrides. If the
     * index is out of range, nothing is saved. A MIN of 8 on min 2 / max 5 gives 8/8, and a MAX of
     * 1 on min 3 / max 5 gives 1/1.
     */
    private void applyValue(int value) {
        DungeonsSavedData state = DungeonsSavedData.get(inv.f_35978_.m_20194_());
        DungeonMobOverrides ov = state.mobOverrides(dungeonName);
        List<MobEntry> list = new ArrayList<>(ov.get(tier));
        if (entryIndex < 0 || entryIndex >= list.size()) return;
        MobEntry e = list.get(entryIndex);
        MobEntry updated = switch (field) {
            // Keep min <= max by pulling the other bound along when needed.
            case MIN    -> new MobEntry(e.entityId(), value,
                                         Math.max(value, e.max()),
                                         e.weight(), e.itemTag());
            case MAX    -> new MobEntry(e.entityId(),
                                         Math.min(value, e.min()), value,
                                         e.weight(), e.itemTag());
            case WEIGHT -> e.withWeight(value);
        };
        list.set(entryIndex, updated);
        ov.set(tier, list);
        state.putMobOverrides(dungeonName, ov);
    }

    /**
     * Values are copied into locals so the provider lambda captures them and not this menu.
     */
    private void reopenManage(ServerPlayer sp) {
        String dn = dungeonName;
        Tier t = tier;
        int ei = entryIndex;
        sp.m_5893_(new SimpleMenuProvider((id, pinv, p) -> {
            DungeonManageMenu menu = new DungeonManageMenu(
                id, pinv, new SimpleContainer(54), dn);
            DungeonManageMenuTicker.register(menu);
            menu.openConfigFor(t, ei);
            return menu;
        }, Component.m_237113_("Manage: " + dn)));
    }
}
