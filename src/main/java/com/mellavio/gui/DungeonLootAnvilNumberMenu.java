/*
 * Edits one integer in a dungeon's loot overrides through an anvil screen: either a chest's weight
 * or one field of a loot entry, chosen by tier, chest index and entry index. The constructor puts
 * paper named with the starting value into input slot 0. Each rename-box change is stored in
 * currentText, and the preview method rebuilds the result slot from that text. Taking the result,
 * or shift-clicking it, checks the range again, saves the value through DungeonsSavedData, closes
 * the anvil and reopens DungeonManageMenu.
 */
package com.mellavio.gui;

import com.mellavio.core.Tier;
import com.mellavio.storage.DungeonLootOverrides;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.LootChest;
import com.mellavio.storage.LootEntry;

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
 * Anvil UI to edit a single number.
 *
 * <p>The player types the value in the rename box and the result slot mirrors
 * what the value would become. Taking the result applies the value and
 * reopens the manage menu.
 */
public final class DungeonLootAnvilNumberMenu extends AnvilMenu {

    /**
     * CHEST_WEIGHT edits the chest itself, and every other constant edits the entry at entryIndex.
     * The constant also sets the range in min() and max(), the unit suffix and the label.
     */
    public enum Field { MIN, MAX, CHANCE, DURABILITY_MIN, DURABILITY_MAX, CHEST_WEIGHT }

    private final Inventory inv;
    private final String dungeonName;
    private final Tier tier;
    private final int chestIndex;
    private final int entryIndex;
    private final Field field;

    /**
     * A null name is stored as empty. parseCurrent maps any text that is not an integer to
     * Integer.MIN_VALUE, which is below every field's min(), so such text always counts as out of
     * range.
     */
    private String currentText;

    public DungeonLootAnvilNumberMenu(int id, Inventory inv, String dungeonName,
                                      Tier tier, int chestIndex, int entryIndex,
                                      Field field, int initial) {
        super(id, inv, ContainerLevelAccess.f_39287_);
        this.inv = inv;
        this.dungeonName = dungeonName;
        this.tier = tier;
        this.chestIndex = chestIndex;
        this.entryIndex = entryIndex;
        this.field = field;

        // The paper stack size is the value held to 1..64: 150 gives 64 and -1 gives 1.
        int seed = clampForField(field, initial);
        this.currentText = String.valueOf(seed);
        ItemStack paper = new ItemStack(Items.f_42516_, Math.max(1, Math.min(64, seed)));
        paper.m_41714_(Component.m_237113_(currentText));
        this.f_39769_.m_6836_(0, paper);
        // Builds the preview at once so the result slot is filled before the player types
        // anything.
        m_6640_();
    }

    @Override public boolean m_6875_(Player p) { return true; }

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
        // Acts only when the cursor is empty. It hands the result stack to the take handler, which
        // validates and applies the value, and the empty return means nothing moves into the
        // inventory.
        if (index == 2 && m_142621_().m_41619_()) m_142365_(player, f_39768_.m_8020_(0));
        return ItemStack.f_41583_;
    }

    @Override protected boolean m_6560_(Player p, boolean hasStack) {
        // No experience cost: the result can be taken whenever it holds a value in range.
        return hasStack && parseCurrent() >= min() && parseCurrent() <= max();
    }

    @Override
    public boolean m_39020_(String s) {
        // currentText is set before the superclass call so that the preview rebuilt after a rename
        // reads the new text.
        currentText = (s == null) ? "" : s;
        return super.m_39020_(s);
    }

    /** Recompute the result-slot preview from {@link #currentText}. */
    @Override
    public void m_6640_() {
        ItemStack input = this.f_39769_.m_8020_(0);
        // The only input is the constructor's paper, which clicks cannot remove, so this branch
        // just clears the result.
        if (input.m_41619_()) {
            this.f_39768_.m_6836_(0, ItemStack.f_41583_);
            this.m_38946_();
            return;
        }

        int v = parseCurrent();
        // Unparsable text also lands here. For CHANCE the hint reads "Type an integer in [0..100],
        // then click".
        if (v < min() || v > max()) {
            ItemStack invalid = new ItemStack(Items.f_42127_);
            invalid.m_41714_(Component.m_237113_(
                    "Type an integer in [" + min() + ".." + max() + "], then click")
                    .m_130940_(ChatFormatting.RED));
            this.f_39768_.m_6836_(0, invalid);
            this.m_38946_();
            return;
        }

        // The size is |v|+1 held to 64, so low values still show a stack: -1 gives 2, 0 gives 1
        // and 100 gives 64.
        ItemStack out = new ItemStack(Items.f_42516_, Math.max(1, Math.min(64, Math.abs(v) + 1)));
        out.m_41714_(Component.m_237113_(fieldLabel() + " = " + v + unit())
                .m_130940_(ChatFormatting.GREEN));
        this.f_39768_.m_6836_(0, out);
        this.m_38946_();
    }

    /**
     * Lower bounds are -1 for durability, 0 for chance, and 1 for MIN, MAX and chest weight.
     */
    private int min() {
        return switch (field) {
            case DURABILITY_MIN, DURABILITY_MAX -> -1;
            case CHANCE -> 0;
            default -> 1;
        };
    }

    private int max() {
        return switch (field) {
            case CHANCE, DURABILITY_MIN, DURABILITY_MAX -> 100;
            default -> 9999;
        };
    }

    private String unit() {
        return switch (field) {
            case CHANCE, DURABILITY_MIN, DURABILITY_MAX -> "%";
            default -> "";
        };
    }

    /**
     * Unlike max(), this does not cap MIN, MAX or CHEST_WEIGHT at 9999. A starting value of 12000
     * therefore opens with the red hint until the player edits it.
     */
    private static int clampForField(Field f, int v) {
        return switch (f) {
            case MIN, MAX               -> Math.max(1, v);
            case CHANCE                 -> Math.max(0, Math.min(100, v));
            case DURABILITY_MIN,
                 DURABILITY_MAX         -> Math.max(-1, Math.min(100, v));
            case CHEST_WEIGHT           -> Math.max(1, v);
        };
    }

    private String fieldLabel() {
        return switch (field) {
            case MIN            -> "Min";
            case MAX            -> "Max";
            case CHANCE         -> "Chance";
            case DURABILITY_MIN -> "Durability min";
            case DURABILITY_MAX -> "Durability max";
            case CHEST_WEIGHT   -> "Chest weight";
        };
    }

    /**
     * Apply the typed value when the result is taken. The value is validated
     * again before persisting; out-of-range input is ignored.
     */
    @Override
    protected void m_142365_(Player player, ItemStack taken) {
        // The range is checked here as well because the shift-click path calls this method
        // directly, without the may-pickup test.
        int v = parseCurrent();
        if (v < min() || v > max()) return;
        applyValue(v);
        // Only a ServerPlayer gets the close and the reopened menu; for any other player the value
        // is saved and the anvil stays open.
        if (player instanceof ServerPlayer sp) {
            // Clear the taken result from the cursor before closing.
            sp.f_36096_.m_142503_(ItemStack.f_41583_);
            sp.m_6915_();
            reopenManage(sp);
        }
    }

    private int parseCurrent() {
        try { return Integer.parseInt(currentText.trim()); }
        catch (NumberFormatException ignored) { return Integer.MIN_VALUE; }
    }

    private void applyValue(int v) {
        // Edits copies of the tier's chest list and entry list, then writes them back through
        // ov.set and putLootOverrides. An index outside either list ends the edit silently with
        // nothing saved.
        DungeonsSavedData state = DungeonsSavedData.get(this.inv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.lootOverrides(dungeonName);
        List<LootChest> chests = new ArrayList<>(ov.get(tier));
        if (chestIndex < 0 || chestIndex >= chests.size()) return;
        LootChest chest = chests.get(chestIndex);

        if (field == Field.CHEST_WEIGHT) {
            // For weight, max(1, v) repeats the lower bound of 1.
            chests.set(chestIndex, chest.withWeight(Math.max(1, v)));
            ov.set(tier, chests);
            state.putLootOverrides(dungeonName, ov);
            return;
        }

        List<LootEntry> entries = new ArrayList<>(chest.entries());
        if (entryIndex < 0 || entryIndex >= entries.size()) return;
        LootEntry e = entries.get(entryIndex);
        LootEntry updated = switch (field) {
            // Setting MIN raises max when needed, and setting MAX lowers min, so min never ends
            // above max. For example, with 2..5, setting MIN to 8 gives 8..8, and setting MAX to 1
            // gives 1..1.
            case MIN            -> new LootEntry(e.itemTag(), v, Math.max(v, e.max()),
                                                 e.chancePct(), e.durMinPct(), e.durMaxPct(), e.enchant());
            case MAX            -> new LootEntry(e.itemTag(), Math.min(v, e.min()), v,
                                                 e.chancePct(), e.durMinPct(), e.durMaxPct(), e.enchant());
            case CHANCE         -> e.withChance(v);
            case DURABILITY_MIN -> e.withDurMin(v);
            case DURABILITY_MAX -> e.withDurMax(v);
            case CHEST_WEIGHT   -> e;  // unreachable; weight handled above
        };
        entries.set(entryIndex, updated);
        chests.set(chestIndex, chest.withEntries(entries));
        ov.set(tier, chests);
        state.putLootOverrides(dungeonName, ov);
    }

    private void reopenManage(ServerPlayer sp) {
        // These values are copied into locals for the provider lambda, which runs later, when the
        // new screen is created.
        final String dn = dungeonName;
        final Tier t = tier;
        final int ci = chestIndex;
        final int ei = entryIndex;
        final boolean weightMode = (field == Field.CHEST_WEIGHT);
        sp.m_5893_(new SimpleMenuProvider((cid, pinv, ply) -> {
            DungeonManageMenu m = new DungeonManageMenu(cid, pinv, new SimpleContainer(54), dn);
            // Registering lets the ticker call serverTick on this menu. Weight edits return to the
            // loot page, and entry edits return to that entry's config page.
            DungeonManageMenuTicker.register(m);
            if (weightMode) m.openLootPage();
            else            m.openLootCfgFor(t, ci, ei);
            return m;
        }, Component.m_237113_("Manage: " + dn)));
    }
}
