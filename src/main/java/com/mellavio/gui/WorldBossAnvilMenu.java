package com.mellavio.gui;

import com.mellavio.MellaVio;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.MobEntry;
import com.mellavio.storage.WorldBoss;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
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
 * Vanilla anvil sub-menu opened from the Manage GUI's World Boss pages; renaming the
 * paper item sets the target field:
 *   - BBOX_X1 ... BBOX_Z2 (6 fields): bounding box corners. Integers.
 *   - MAX_ACTIVE, DESPAWN_SECONDS: ints.
 *   - CHANCE_PER_MIN: double in [0, 100].
 *   - POOL_WEIGHT: weight (at least 1) of one entry in the boss pool.
 * On a valid name the value is written to {@link WorldBoss}, the saved data is marked
 * dirty, and the Manage menu is reopened.
 */
public final class WorldBossAnvilMenu extends AnvilMenu {

    /**
     * Ordinal order is not relied on in this file; each constant is handled by name in the
     * switches below.
     */
    public enum Field {
        BBOX_X1, BBOX_Y1, BBOX_Z1,
        BBOX_X2, BBOX_Y2, BBOX_Z2,
        MAX_ACTIVE, DESPAWN_SECONDS, CHANCE_PER_MIN, POOL_WEIGHT
    }

    /** Player inventory; used to reach the server and its saved data. */
    private final Inventory inv;
    private final Field field;
    /** For POOL_WEIGHT: index into the live bosses list. -1 otherwise. */
    private final int poolIndex;

    /**
     * Latest rename text; {@link #m_39020_} stores the raw text here on every rename.
     */
    private String currentText;

    /**
     * Used for fields other than POOL_WEIGHT; poolIndex -1 makes POOL_WEIGHT seed "1" and later
     * write nothing.
     */
    public WorldBossAnvilMenu(int id, Inventory inv, Field field) {
        this(id, inv, field, -1);
    }

    public WorldBossAnvilMenu(int id, Inventory inv, Field field, int poolIndex) {
        super(id, inv, ContainerLevelAccess.f_39287_);
        this.inv = inv;
        this.field = field;
        this.poolIndex = poolIndex;
        // Seeded before the input item is built, so the item's name and the first result shown
        // both reflect the stored value. With no server reachable the seed is "", which then fails
        // validation.
        this.currentText = seedFor(inv, field, poolIndex);

        ItemStack paper = new ItemStack(Items.f_42516_);
        // An empty seed is swapped for a single space, so the input item always carries a
        // non-empty name.
        paper.m_41714_(Component.m_237113_(currentText.isEmpty() ? " " : currentText));
        this.f_39769_.m_6836_(0, paper);
        // Computes the result slot once for the seed, before any rename arrives.
        m_6640_();
    }

    private static String seedFor(Inventory inv, Field f, int poolIndex) {
        MinecraftServer server = inv.f_35978_.m_20194_();
        if (server == null) return "";
        WorldBoss wb = DungeonsSavedData.get(server).worldBoss();
        BlockPos lo = wb.bboxLo();
        BlockPos hi = wb.bboxHi();
        return switch (f) {
            // A corner not yet set seeds as "0" on each axis.
            case BBOX_X1 -> lo == null ? "0" : String.valueOf(lo.m_123341_());
            case BBOX_Y1 -> lo == null ? "0" : String.valueOf(lo.m_123342_());
            case BBOX_Z1 -> lo == null ? "0" : String.valueOf(lo.m_123343_());
            case BBOX_X2 -> hi == null ? "0" : String.valueOf(hi.m_123341_());
            case BBOX_Y2 -> hi == null ? "0" : String.valueOf(hi.m_123342_());
            case BBOX_Z2 -> hi == null ? "0" : String.valueOf(hi.m_123343_());
            case MAX_ACTIVE -> String.valueOf(wb.maxActive());
            case DESPAWN_SECONDS -> String.valueOf(wb.despawnSeconds());
            case CHANCE_PER_MIN -> String.valueOf(wb.chancePerMinute());
            // An index outside the bosses list seeds "1", the lowest weight validate accepts.
            case POOL_WEIGHT -> (poolIndex >= 0 && poolIndex < wb.bosses().size())
                    ? String.valueOf(wb.bosses().get(poolIndex).weight()) : "1";
        };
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
    protected boolean m_6560_(Player player, boolean hasStack) { return hasStack && validate() == null; }

    /** Records the rename text before the vanilla rename handling. */
    @Override
    public boolean m_39020_(String input) {
        // Null is stored as "", so validate and applyValue never see null. The text is stored
        // before the superclass call, so any result rebuild it triggers reads the new text.
        this.currentText = input == null ? "" : input;
        return super.m_39020_(input);
    }

    @Override
    public void m_6640_() {
        // With no input item the result slot is emptied, and neither validation nor preview runs.
        ItemStack input = this.f_39769_.m_8020_(0);
        if (input.m_41619_()) {
            this.f_39768_.m_6836_(0, ItemStack.f_41583_);
            this.m_38946_();
            return;
        }
        // Invalid text still produces a result item, one carrying the red message. Taking it is
        // refused by m_6560_.
        String problem = validate();
        if (problem != null) {
            ItemStack errStack = new ItemStack(Items.f_42127_);
            errStack.m_41714_(Component.m_237113_(problem).m_130940_(ChatFormatting.RED));
            this.f_39768_.m_6836_(0, errStack);
            this.m_38946_();
            return;
        }
        ItemStack out = new ItemStack(Items.f_42516_);
        out.m_41714_(Component.m_237113_(field.name() + " = " + currentText)
                .m_130940_(ChatFormatting.GREEN));
        this.f_39768_.m_6836_(0, out);
        this.m_38946_();
    }

    /** Returns an error message if the current text isn't parseable for the field, else null. */
    private String validate() {
        // Surrounding spaces are ignored, so " 42 " is read as 42 both here and in applyValue.
        String t = currentText == null ? "" : currentText.trim();
        return switch (field) {
            case BBOX_X1, BBOX_Y1, BBOX_Z1, BBOX_X2, BBOX_Y2, BBOX_Z2 ->
                tryInt(t) == null ? "Type an integer coordinate" : null;
            // POOL_WEIGHT needs at least 1; MAX_ACTIVE and DESPAWN_SECONDS accept 0.
            case MAX_ACTIVE, DESPAWN_SECONDS, POOL_WEIGHT -> {
                Integer i = tryInt(t);
                yield (i == null || i < (field == Field.POOL_WEIGHT ? 1 : 0))
                        ? "Type a non-negative integer" : null;
            }
            case CHANCE_PER_MIN -> {
                Double d = tryDouble(t);
                // Bounds are inclusive: "0", "0.5" and "100" pass, "100.01" fails.
                yield (d == null || d < 0.0 || d > 100.0) ? "Type a number in [0, 100]" : null;
            }
        };
    }

    private static Integer tryInt(String s) {
        // A leading sign parses ("+5", "-3"). Text beyond int range, such as "2147483648", fails
        // like non-numbers.
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static Double tryDouble(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    @Override
    protected void m_142365_(Player player, ItemStack result) {
        // applyValue parses without catching, so it runs only while the current text passes
        // validate.
        if (validate() != null) return; // guard against stale interactions
        applyValue();
        // Only a ServerPlayer gets the stack cleared, the menu closed and Manage reopened.
        // applyValue has already run either way.
        if (player instanceof ServerPlayer sp) {
            sp.f_36096_.m_142503_(ItemStack.f_41583_);
            sp.m_6915_();
            reopenManage(sp);
        }
    }

    private void applyValue() {
        MinecraftServer server = inv.f_35978_.m_20194_();
        // With no server nothing is written and the data is not marked dirty.
        if (server == null) return;
        DungeonsSavedData state = DungeonsSavedData.get(server);
        WorldBoss wb = state.worldBoss();
        String t = currentText == null ? "" : currentText.trim();
        switch (field) {
            // Only the edited axis changes; the other two come from the current corner, or from
            // BlockPos.f_121853_ when that corner is unset. Example: lo (10,64,-5) with BBOX_Y1
            // "70" becomes (10,70,-5). Corners are never reordered, so lo may end up above hi on
            // an axis.
            case BBOX_X1 -> wb.setBboxLo(new BlockPos(Integer.parseInt(t),
                    (wb.bboxLo() == null ? BlockPos.f_121853_ : wb.bboxLo()).m_123342_(),
                    (wb.bboxLo() == null ? BlockPos.f_121853_ : wb.bboxLo()).m_123343_()));
            case BBOX_Y1 -> {
                BlockPos cur = wb.bboxLo() == null ? BlockPos.f_121853_ : wb.bboxLo();
                wb.setBboxLo(new BlockPos(cur.m_123341_(), Integer.parseInt(t), cur.m_123343_()));
            }
            case BBOX_Z1 -> {
                BlockPos cur = wb.bboxLo() == null ? BlockPos.f_121853_ : wb.bboxLo();
                wb.setBboxLo(new BlockPos(cur.m_123341_(), cur.m_123342_(), Integer.parseInt(t)));
            }
            case BBOX_X2 -> {
                BlockPos cur = wb.bboxHi() == null ? BlockPos.f_121853_ : wb.bboxHi();
                wb.setBboxHi(new BlockPos(Integer.parseInt(t), cur.m_123342_(), cur.m_123343_()));
            }
            case BBOX_Y2 -> {
                BlockPos cur = wb.bboxHi() == null ? BlockPos.f_121853_ : wb.bboxHi();
                wb.setBboxHi(new BlockPos(cur.m_123341_(), Integer.parseInt(t), cur.m_123343_()));
            }
            case BBOX_Z2 -> {
                BlockPos cur = wb.bboxHi() == null ? BlockPos.f_121853_ : wb.bboxHi();
                wb.setBboxHi(new BlockPos(cur.m_123341_(), cur.m_123342_(), Integer.parseInt(t)));
            }
            case MAX_ACTIVE       -> wb.setMaxActive(Integer.parseInt(t));
            case DESPAWN_SECONDS  -> wb.setDespawnSeconds(Integer.parseInt(t));
            case CHANCE_PER_MIN   -> wb.setChancePerMinute(Double.parseDouble(t));
            case POOL_WEIGHT -> {
                // An index that is now out of range returns here, skipping the dirty mark and the
                // log.
                if (poolIndex < 0 || poolIndex >= wb.bosses().size()) return;
                MobEntry e = wb.bosses().get(poolIndex);
                // Replaces the entry in the live list, keeping its position in the pool.
                wb.bosses().set(poolIndex, e.withWeight(Integer.parseInt(t)));
            }
        }
        // Every field written above is persisted only through this mark.
        state.markWorldBossDirty();
        MellaVio.LOGGER.info("WorldBossAnvil: field {} = '{}'", field, t);
    }

    private void reopenManage(ServerPlayer sp) {
        // Decides which World Boss page the new Manage menu opens on: the pool page after a weight
        // edit, the config page otherwise.
        final Field capturedField = this.field;
        sp.m_5893_(new SimpleMenuProvider(
                (containerId, playerInv, p) -> {
                    // Each reopen builds a fresh menu with its own 54-slot container and registers
                    // it with the ticker.
                    DungeonManageMenu menu = new DungeonManageMenu(containerId, playerInv,
                            new SimpleContainer(54), null);
                    DungeonManageMenuTicker.register(menu);
                    if (capturedField == Field.POOL_WEIGHT) {
                        menu.openWorldBossPoolPage();
                    } else {
                        menu.openWorldBossConfigPage();
                    }
                    return menu;
                },
                Component.m_237113_("World Boss")));
    }
}
