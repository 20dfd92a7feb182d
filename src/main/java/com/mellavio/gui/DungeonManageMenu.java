package com.mellavio.gui;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;
import com.mellavio.core.MarkerPalette;
import com.mellavio.core.Tier;
import com.mellavio.integration.CnpcsIntegration;
import com.mellavio.storage.DungeonLootOverrides;
import com.mellavio.storage.DungeonMobOverrides;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.LootChest;
import com.mellavio.storage.LootEntry;
import com.mellavio.storage.MobEntry;
import com.mellavio.storage.WorldBoss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Six-row chest-style management GUI for dungeon content.
 *
 * <ul>
 *   <li>{@link Page#MAIN}: index with Mobs, Loot Tables, Marker Blocks and
 *       Global Configs (plus World Bosses and Close in global mode).</li>
 *   <li>{@link Page#MOBS}: 6 rows × 9 cols. Column 0 shows the tier's
 *       rotating marker block. Columns 1..8 hold up to 8 entries per tier
 *       and page (the Boss tier uses only columns 1..5).</li>
 *   <li>{@link Page#LOOT}: one row per tier (Very Easy..Very Hard) with
 *       chest buttons in columns 1..6, an "add chest" cell in column 7 and
 *       a "remove chest" toggle in column 8. Left-click a chest opens
 *       {@link Page#LOOT_EDIT}, right-click edits its weight.</li>
 * </ul>
 *
 * <p>{@code dungeonName == null} = <em>global</em> editing: the
 * {@link Page#MAIN} menu omits the Mobs/Loot buttons and offers the
 * world-boss panel instead.
 */
public final class DungeonManageMenu extends ChestMenu {

    /**
     * Each value needs a case in renderPage and in the click dispatch. The switch statements have
     * no default, so an unhandled value does nothing.
     */
    public enum Page { MAIN, MOBS, LOOT, LOOT_EDIT, CONFIG, LOOT_CFG, MARKERS, MARKER_EDIT, GLOBAL_CONFIG, WORLD_BOSS_MAIN, WORLD_BOSS_CONFIG, WORLD_BOSS_POOL, WORLD_BOSS_DIMS }

    // World-boss config button slots.
    private static final int WB_CFG_BBOX_X1 = 10;
    private static final int WB_CFG_BBOX_Y1 = 11;
    private static final int WB_CFG_BBOX_Z1 = 12;
    private static final int WB_CFG_BBOX_X2 = 14;
    private static final int WB_CFG_BBOX_Y2 = 15;
    private static final int WB_CFG_BBOX_Z2 = 16;
    private static final int WB_CFG_DIM_MODE = 19;
    private static final int WB_CFG_DIMS = 20;
    private static final int WB_CFG_MAX_ACTIVE = 22;
    private static final int WB_CFG_DESPAWN = 24;
    private static final int WB_CFG_CHANCE = 25;

    /** Cursor-NBT namespace for a mob entry's Min/Max/Weight. */
    private static final String NBT_ROOT = "MellaVio";
    private static final String NBT_MIN = "Min";
    private static final String NBT_MAX = "Max";
    private static final String NBT_WEIGHT = "Weight";

    // Per-mob config page slots.
    private static final int CFG_EGG = 13;
    private static final int CFG_MIN = 21;
    private static final int CFG_WEIGHT = 22;
    private static final int CFG_MAX = 23;

    /**
     * Indexed by tier rank 0..5. The loot rows use only 0..4.
     */
    private static final String[] TIER_LABELS = {
            "Very Easy", "Easy", "Medium", "Hard", "Very Hard", "Boss"
    };

    /**
     * renderPage repaints all 54 slots, so anything placed here lasts only if a sync method has
     * stored it.
     */
    private final Container display;
    /** Dungeon name this menu is bound to; {@code null} = global / cross-dungeon. */
    private final String dungeonName;
    /** True iff {@link #dungeonName} is {@code null}. */
    private final boolean globalOnly;
    private final Inventory playerInv;

    private Page page = Page.MAIN;
    /**
     * Advanced once per serverTick and reset to 0 by renderPage.
     */
    private int rotationStep = 0;
    /** Page index currently shown on the MOBS / LOOT / pool pages (0-based). */
    private int currentPage = 0;
    /** Cached marker-block stacks resolved per tier; refreshed when the
     *  MOBS or LOOT page is rebuilt. Indexed by {@link Tier#rank}. */
    private List<List<net.minecraft.world.item.ItemStack>> tierMarkerStacks = List.of();

    /** The (tier, index) of the mob entry the per-mob config page is editing. */
    private Tier configTier = null;
    /**
     * -1 means no entry is selected. Handlers check it before acting.
     */
    private int configEntryIndex = -1;

    /** The (tier, chest index) pair the loot-chest editor targets. */
    private Tier lootEditTier = null;
    /**
     * -1 means no chest is selected.
     */
    private int lootEditChestIndex = -1;
    /** The (tier, chest, entry) the per-loot-entry config page targets. */
    private Tier lootCfgTier = null;
    /**
     * -1 means no target. handleLootCfgClick checks the tier and entry index.
     */
    private int lootCfgChestIndex = -1;
    private int lootCfgEntryIndex = -1;
    /** Tier currently in "click a chest to remove it" mode, or null. */
    private Tier lootRemoveArmedTier = null;

    /** Which marker-block list is being edited on {@link Page#MARKER_EDIT}. */
    private MarkerKind editingMarker = null;

    /** Pool slot whose weight was last opened for editing. */
    private int wbPoolEntryIndex = -1;

    // ── Chest GUI slot conventions ──
    // The per-chest GUI uses a 6-row container (54 slots) split as:
    //   slots 0..44     — loot entries (max 45 per chest)
    //   slot 45         — copy-chest button
    //   slot 53         — back button
    private static final int LOOT_EDIT_SLOTS = 45;
    /** Action item: click to copy the whole chest as a pre-filled chest
     *  item for another tier. */
    private static final int SLOT_LOOT_EDIT_COPY = 45;
    private static final int LOOT_CFG_ITEM = 13;
    private static final int LOOT_CFG_MIN = 20;
    private static final int LOOT_CFG_MAX = 21;
    private static final int LOOT_CFG_CHANCE = 22;
    private static final int LOOT_CFG_DUR_MIN = 23;
    private static final int LOOT_CFG_DUR_MAX = 24;
    private static final int LOOT_CFG_ENCHANT = 25;
    /** Cursor-NBT namespace for a single drop-row in a chest. */
    private static final String LOOT_NBT_ROOT   = "CncLoot";
    /**
     * These keys use the same strings as the mob keys, but they sit under the CncLoot root, so the
     * two never collide.
     */
    private static final String LOOT_NBT_MIN    = "Min";
    private static final String LOOT_NBT_MAX    = "Max";
    private static final String LOOT_NBT_CHANCE = "Chance";   // 0..100
    /** Legacy single-value durability key; read as DurMin AND DurMax.
     *  Never written. */
    private static final String LOOT_NBT_DURABILITY = "Durability";
    private static final String LOOT_NBT_DUR_MIN = "DurMin"; // -1 = ignore, else 0..100
    private static final String LOOT_NBT_DUR_MAX = "DurMax"; // -1 = ignore, else 0..100
    private static final String LOOT_NBT_ENCHANT = "Enchant";// enchant mode name
    /**
     * Original item as it entered the chest GUI, with the editor tags
     * stripped, stored as a nested compound under {@link #LOOT_NBT_ROOT}.
     * Kept apart from the decorated display item so editing round-trips
     * the item unchanged.
     */
    private static final String LOOT_NBT_ORIG = "OrigItem";
    /** Rows in the loot-chest page: 0..4 = Very Easy..Very Hard. */
    private static final int LOOT_TIER_ROWS = 5;
    /** Columns 1..6 hold chest buttons per page; column 7 is the "add
     *  chest" cell and column 8 the "remove chest" toggle. */
    private static final int LOOT_CHEST_PER_ROW = 6;
    private static final int LOOT_ADD_COL = 7;
    private static final int LOOT_REMOVE_COL = 8;

    // MAIN page button slots.
    private static final int SLOT_MAIN_MOBS = 21;
    private static final int SLOT_MAIN_LOOT = 23;
    private static final int SLOT_MAIN_MARKERS = 25;
    /** Main-page slot that opens the {@link Page#GLOBAL_CONFIG} page. */
    private static final int SLOT_MAIN_CONFIGS = 19;
    /** Main-page slot that opens the world-boss panel on global-only menus. */
    private static final int SLOT_MAIN_WORLD_BOSS = 45;
    /**
     * The same slot is back on sub-pages and Close on the global MAIN page.
     */
    private static final int SLOT_BACK = 53;

    // World-boss sub-pages.
    private static final int WB_MAIN_POOL   = 21;
    private static final int WB_MAIN_CONFIG = 23;
    /**
     * 45 means slots 0..44 hold content, so the title at 49 and back at 53 are never overwritten.
     */
    private static final int WB_POOL_SLOTS  = 45;
    private static final int WB_DIMS_SLOTS  = 45;

    /** Slots 0..44 on the MARKER_EDIT page show the configured blocks of
     *  the active {@link #editingMarker}; slot 49 is the title item and
     *  slot 53 is back. */
    private static final int MARKER_EDIT_SLOTS = 45;

    /** Page-turn nav in the bottom-right of the MOBS / LOOT pages. */
    private static final int SLOT_BOSS_SCROLL_LEFT = 51;
    /**
     * These two slots are also boss-row columns 6 and 7, which are beyond the boss width of 5, so
     * they are free for navigation.
     */
    private static final int SLOT_BOSS_SCROLL_RIGHT = 52;

    /** Per-page entry count for tiers 0..4. */
    private static final int CONTENT_PER_NORMAL_TIER = 8;
    /** Per-page entry count for the boss tier (5 cols instead of 8). */
    private static final int CONTENT_PER_BOSS_TIER = 5;

    public DungeonManageMenu(int containerId, Inventory inv, Container display, String dungeonName) {
        // Fixed at 6 rows, that is 54 slots. Every slot number in this class assumes this size.
        super(MenuType.f_39962_, containerId, inv, display, 6);
        this.display = display;
        this.dungeonName = dungeonName;
        this.globalOnly = dungeonName == null;
        this.playerInv = inv;
        // Must run last, because MAIN reads globalOnly and the pages use display and playerInv.
        renderPage();
    }

    /** @return dungeon name this menu targets, or {@code null} for the
     *  cross-dungeon global menu. */
    public String dungeonName() {
        return dungeonName;
    }

    /** @return {@code true} when running in global-only mode (no per-dungeon
     *  Mobs / Loot entries). */
    public boolean isGlobalOnly() {
        return globalOnly;
    }

    /** Navigate to the per-mob config page for {@code (tier, entryIndex)}. */
    public void openConfigFor(Tier tier, int entryIndex) {
        this.configTier = tier;
        this.configEntryIndex = entryIndex;
        this.page = Page.CONFIG;
        renderPage();
    }

    /** Switch the player to {@link Page#LOOT_EDIT} for {@code (tier, chestIndex)}. */
    public void openLootEditFor(Tier tier, int chestIndex) {
        this.lootEditTier = tier;
        this.lootEditChestIndex = chestIndex;
        this.page = Page.LOOT_EDIT;
        renderPage();
    }

    /** Drill into the per-item config page for {@code (tier, chestIndex)[entryIndex]}. */
    public void openLootCfgFor(Tier tier, int chestIndex, int entryIndex) {
        this.lootEditTier = tier;
        this.lootEditChestIndex = chestIndex;
        this.lootCfgTier = tier;
        this.lootCfgChestIndex = chestIndex;
        this.lootCfgEntryIndex = entryIndex;
        this.page = Page.LOOT_CFG;
        renderPage();
    }

    /** Navigate to {@link Page#LOOT}. */
    public void openLootPage() {
        this.page = Page.LOOT;
        renderPage();
    }

    /** Navigate to {@link Page#GLOBAL_CONFIG}. */
    public void openGlobalConfigPage() {
        this.page = Page.GLOBAL_CONFIG;
        renderPage();
    }

    /** Navigate to the {@link Page#WORLD_BOSS_MAIN} panel. */
    public void openWorldBossMainPage() {
        this.page = Page.WORLD_BOSS_MAIN;
        renderPage();
    }

    /** Navigate to {@link Page#WORLD_BOSS_CONFIG}. */
    public void openWorldBossConfigPage() {
        this.page = Page.WORLD_BOSS_CONFIG;
        renderPage();
    }

    /** Navigate to {@link Page#WORLD_BOSS_POOL}. */
    public void openWorldBossPoolPage() {
        this.page = Page.WORLD_BOSS_POOL;
        renderPage();
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        // Keep double-click collecting out of our display slots.
        return slot.f_40218_ != display;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Removes the menu from the ticker when it closes, so serverTick stops running for it.
        DungeonManageMenuTicker.unregister(this);
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Only intercept inside the 54-slot top container; anything below
        // (player inventory, hotbar) passes through to vanilla, except
        // shift-click, which would otherwise move items into display slots.
        boolean insideTop = slotId >= 0 && slotId < 54;
        // Clicks in the player inventory go to the default handling, but shift-click is dropped so
        // it cannot move items into the display.
        if (!insideTop) {
            if (clickType == ClickType.QUICK_MOVE) return;
            super.m_150399_(slotId, button, clickType, player);
            return;
        }
        // Drag-spreading never applies to the display slots.
        if (clickType == ClickType.QUICK_CRAFT) return;
        switch (page) {
            case MAIN -> handleMainClick(slotId);
            case LOOT -> handleLootClick(slotId, button);
            case LOOT_EDIT -> handleLootEditClick(slotId, button, clickType);
            case LOOT_CFG -> handleLootCfgClick(slotId);
            case CONFIG -> handleConfigClick(slotId);
            case MOBS -> handleMobsClick(slotId, button, clickType);
            case MARKERS -> handleMarkersClick(slotId);
            case MARKER_EDIT -> handleMarkerEditClick(slotId, button, clickType);
            case GLOBAL_CONFIG -> handleGlobalConfigClick(slotId);
            case WORLD_BOSS_MAIN -> handleWorldBossMainClick(slotId);
            case WORLD_BOSS_CONFIG -> handleWorldBossConfigClick(slotId);
            case WORLD_BOSS_POOL -> handleWorldBossPoolClick(slotId, button, clickType);
            case WORLD_BOSS_DIMS -> handleWorldBossDimsClick(slotId);
        }
    }

    /** Advance the marker-block rotation on the MOBS and LOOT pages. */
    void serverTick() {
        // Only the MOBS and LOOT pages rotate. On other pages a tick changes nothing and sends
        // nothing.
        if (page != Page.MOBS && page != Page.LOOT) return;
        rotationStep++;
        if (page == Page.LOOT) {
            renderLootMarkers();
        } else {
            renderMarkers();
        }
        // serverTick paints directly rather than through renderPage, so it calls m_38946_ itself.
        m_38946_();
    }

    // ── Click handling ──

    private void handleMainClick(int slotId) {
        if (slotId == SLOT_BACK) {
            // Only the global menu has a Close button here.
            if (globalOnly && playerInv.f_35978_ instanceof ServerPlayer sp) {
                sp.m_6915_();
            }
            return;
        }
        if (slotId == SLOT_MAIN_MARKERS) { page = Page.MARKERS; renderPage(); return; }
        if (slotId == SLOT_MAIN_CONFIGS) { page = Page.GLOBAL_CONFIG; renderPage(); return; }
        // The world-boss button exists only in global mode. In per-dungeon mode slot 45 is
        // ignored.
        if (slotId == SLOT_MAIN_WORLD_BOSS && globalOnly) { page = Page.WORLD_BOSS_MAIN; renderPage(); return; }
        // Global mode has no Mobs or Loot buttons, so those slots must not open anything.
        if (globalOnly) return;
        if (slotId == SLOT_MAIN_MOBS) {
            page = Page.MOBS;
            // Each list opens on its first page because currentPage is shared between pages.
            currentPage = 0;
            renderPage();
        } else if (slotId == SLOT_MAIN_LOOT) {
            page = Page.LOOT;
            currentPage = 0;
            renderPage();
        }
    }

    private void handleMobsClick(int slotId, int button, ClickType clickType) {
        int row = slotId / 9;
        int col = slotId % 9;
        // Row 5 holds the boss tier in columns 1..5. Its columns 6..8 are slots 51, 52 and 53,
        // which are handled here as nav and back, so the two uses never overlap.
        if (row == 5) {
            if (slotId == SLOT_BACK) { page = Page.MAIN; renderPage(); return; }
            if (slotId == SLOT_BOSS_SCROLL_LEFT) {
                if (currentPage > 0) { currentPage--; renderPage(); }
                return;
            }
            if (slotId == SLOT_BOSS_SCROLL_RIGHT) { currentPage++; renderPage(); return; }
        }
        if (col == 0) return; // marker label column
        Tier tier = Tier.byRank(row);
        if (tier == null) return;
        int width = tier == Tier.BOSS ? CONTENT_PER_BOSS_TIER : CONTENT_PER_NORMAL_TIER;
        // Columns beyond the tier width are empty for the boss row and ignored.
        if (col > width) return;
        // Example: page 1, column 3, width 8 gives index 1 * 8 + 2 = 10.
        int entryIndex = currentPage * width + (col - 1);
        // All clicks other than PICKUP are rejected after the checks above, so shift, swap and
        // throw never change a cell.
        if (clickType != ClickType.PICKUP) return;
        ItemStack current = display.m_8020_(slotId).m_41777_();
        ItemStack cursor = m_142621_();
        if (button == 1) {
            // Right-click a mob cell opens its per-entry config page.
            if (isAcceptableMobItem(current)) openConfigFor(tier, entryIndex);
            return;
        }
        if (cursor.m_41619_()) {
            if (current.m_41619_()) return;
            m_142503_(current);
            display.m_6836_(slotId, ItemStack.f_41583_);
        } else {
            if (!isAcceptableMobItem(cursor)) return;
            ItemStack place = cursor.m_41777_();
            place.m_41764_(1);
            // Keep any Min/Max/Weight the dropped item already carries.
            CompoundTag existing = place.m_41737_(NBT_ROOT);
            // The values the stack carries are kept, but min is raised to 1 and max to at least
            // min. Weight is read only when its key exists.
            int min = existing != null ? Math.max(1, existing.m_128451_(NBT_MIN)) : 1;
            int max = existing != null ? Math.max(min, existing.m_128451_(NBT_MAX)) : min;
            int weight = existing != null && existing.m_128441_(NBT_WEIGHT)
                    ? Math.max(1, existing.m_128451_(NBT_WEIGHT)) : 1;
            ensureNbt(place, min, max, weight);
            // Total weight is passed as 0 because the pool total is not known yet. The label shows
            // the raw weight until the next render.
            applyHover(place, 0);
            if (current.m_41619_()) {
                // Only one item is placed, and the rest stays on the cursor.
                ItemStack rem = cursor.m_41777_();
                rem.m_41774_(1);
                m_142503_(rem.m_41619_() ? ItemStack.f_41583_ : rem);
            } else {
                // Swapping is only allowed with a single item on the cursor.
                if (cursor.m_41613_() != 1) return;
                m_142503_(current);
            }
            display.m_6836_(slotId, place);
        }
        // Saved data is rebuilt from what the row shows after the change, so this call has to
        // follow the display write.
        syncTierFromDisplay(tier);
        renderPage();
    }

    /** Spawn eggs and filled CustomNPCs soulstones are the only mob carriers. */
    private static boolean isAcceptableMobItem(ItemStack stack) {
        return stack.m_41720_() instanceof SpawnEggItem || CnpcsIntegration.isFilledSoulstone(stack);
    }

    /** Per-mob config page: Min / Weight / Max each open a number anvil. */
    private void handleConfigClick(int slotId) {
        if (slotId == SLOT_BACK) { this.page = Page.MOBS; renderPage(); return; }
        // Without a selected entry, only back responds.
        if (configTier == null || configEntryIndex < 0) return;
        if (slotId == CFG_MIN)      openAnvilForNumber(DungeonAnvilNumberMenu.Field.MIN);
        else if (slotId == CFG_MAX) openAnvilForNumber(DungeonAnvilNumberMenu.Field.MAX);
        else if (slotId == CFG_WEIGHT) openAnvilForNumber(DungeonAnvilNumberMenu.Field.WEIGHT);
    }

    /** Spawn an anvil GUI prefilled with the field's current value for the
     *  currently-selected mob entry. */
    private void openAnvilForNumber(DungeonAnvilNumberMenu.Field field) {
        MobEntry e = currentEntry();
        if (e == null) return;
        int current = switch (field) {
            case MIN -> e.min();
            case MAX -> e.max();
            case WEIGHT -> e.weight();
        };
        // The lambda needs effectively final locals. Capturing the values now keeps the anvil on
        // this entry even if configTier or configEntryIndex change before it is built.
        Tier capturedTier = configTier;
        int capturedIndex = configEntryIndex;
        String capturedDungeon = dungeonName;
        DungeonAnvilNumberMenu.Field capturedField = field;
        // The cast assumes a server-side player and throws ClassCastException for any other
        // player.
        ServerPlayer sp = (ServerPlayer) playerInv.f_35978_;
        net.minecraft.world.inventory.MenuConstructor constructor =
                (id, inv, p) -> new DungeonAnvilNumberMenu(id, inv, capturedDungeon, capturedTier, capturedIndex, capturedField, current);
        String label = switch (field) {
            case MIN -> "Min count";
            case MAX -> "Max count";
            case WEIGHT -> "Weight";
        };
        sp.m_5893_(new net.minecraft.world.SimpleMenuProvider(constructor,
                net.minecraft.network.chat.Component.m_237113_(label)));
    }

    /** Re-fetch the MobEntry currently being configured from the saved-data
     *  override map. Returns null if the slot has been cleared or the page
     *  is in an inconsistent state. */
    private MobEntry currentEntry() {
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonMobOverrides ov = state.peekMobOverrides(dungeonName);
        if (ov == null) return null;
        List<MobEntry> list = ov.get(configTier);
        // Returns null for an index that no longer exists, for example after the cell was emptied.
        if (configEntryIndex < 0 || configEntryIndex >= list.size()) return null;
        return list.get(configEntryIndex);
    }

    private void renderPage() {
        // Clear and rebuild.
        for (int i = 0; i < 54; i++) display.m_6836_(i, ItemStack.f_41583_);
        // Each rebuild restarts every marker column at its first block.
        rotationStep = 0;
        switch (page) {
            case MAIN -> {
                if (!globalOnly) {
                    // Per-dungeon views expose Mobs + Loot.
                    ItemStack mobs = new ItemStack(Items.f_42555_);
                    mobs.m_41714_(Component.m_237113_("Mobs").m_130940_(ChatFormatting.AQUA));
                    display.m_6836_(SLOT_MAIN_MOBS, mobs);
                    ItemStack loot = new ItemStack(Items.f_42009_);
                    loot.m_41714_(Component.m_237113_("Loot Tables").m_130940_(ChatFormatting.GOLD));
                    display.m_6836_(SLOT_MAIN_LOOT, loot);
                }
                ItemStack markers = new ItemStack(Items.f_42018_);
                markers.m_41714_(Component.m_237113_("Marker Blocks (global)")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
                display.m_6836_(SLOT_MAIN_MARKERS, markers);
                // Global configs are reachable from both global and per-dungeon menus.
                ItemStack configs = new ItemStack(Items.f_42516_);
                configs.m_41714_(Component.m_237113_("Global Configs").m_130940_(ChatFormatting.AQUA));
                display.m_6836_(SLOT_MAIN_CONFIGS, configs);
                if (globalOnly) {
                    ItemStack worldBoss = new ItemStack(Items.f_42104_);
                    worldBoss.m_41714_(Component.m_237113_("World Bosses")
                            .m_130940_(ChatFormatting.DARK_PURPLE));
                    display.m_6836_(SLOT_MAIN_WORLD_BOSS, worldBoss);

                    ItemStack close = new ItemStack(Items.f_42127_);
                    close.m_41714_(Component.m_237113_("Close").m_130940_(ChatFormatting.YELLOW));
                    display.m_6836_(SLOT_BACK, close);
                }
            }
            case LOOT -> {
                // Column 0: rotating chest-marker block per tier; columns
                // 1..LOOT_CHEST_PER_ROW: chest buttons for the current page;
                // LOOT_ADD_COL / LOOT_REMOVE_COL: add / remove cells.
                tierMarkerStacks = collectTierStacks(false);
                renderLootMarkers();
                renderLootChestButtons();
                renderLootNav();
            }
            case LOOT_EDIT -> renderLootEdit();
            case LOOT_CFG -> renderLootCfg();
            case CONFIG -> renderConfig();
            case MOBS -> {
                tierMarkerStacks = collectTierStacks(true);
                renderMarkers();
                renderMobsContent();
                renderMobsNav();
            }
            case MARKERS -> renderMarkerIndex();
            case MARKER_EDIT -> renderMarkerEdit();
            case GLOBAL_CONFIG -> renderGlobalConfig();
            case WORLD_BOSS_MAIN -> renderWorldBossMain();
            case WORLD_BOSS_CONFIG -> renderWorldBossConfig();
            case WORLD_BOSS_POOL -> renderWorldBossPool();
            case WORLD_BOSS_DIMS -> renderWorldBossDims();
        }
        m_38946_();
    }

    // ── Loot page ──

    /** Paint each loot row's slot-0 marker block, with the same per-step
     *  rotation as the MOBS page. */
    private void renderLootMarkers() {
        for (int row = 0; row < LOOT_TIER_ROWS; row++) {
            int slotId = row * 9;
            List<net.minecraft.world.item.ItemStack> stacks =
                    row < tierMarkerStacks.size() ? tierMarkerStacks.get(row) : List.of();
            net.minecraft.world.item.ItemStack icon;
            if (stacks.isEmpty()) {
                icon = new ItemStack(Items.f_42127_);
                icon.m_41714_(Component.m_237113_(TIER_LABELS[row] + " (no block configured)")
                        .m_130940_(ChatFormatting.GRAY));
            } else {
                // The block shown cycles through the tier's list. With 3 blocks and rotationStep
                // 7, the index is 7 % 3 = 1.
                icon = stacks.get(rotationStep % stacks.size()).m_41777_();
                icon.m_41714_(Component.m_237113_(TIER_LABELS[row])
                        .m_130940_(tierColor(row)));
            }
            display.m_6836_(slotId, icon);
        }
    }

    /** Fill each tier row with one button per chest on the current page,
     *  plus the "add chest" cell and the remove toggle. Each chest button's
     *  name shows entry count + weight. */
    private void renderLootChestButtons() {
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.peekLootOverrides(dungeonName);
        for (int row = 0; row < LOOT_TIER_ROWS; row++) {
            Tier tier = Tier.byRank(row);
            if (tier == null) continue;
            // With no overrides every row shows no chests, but the add and remove cells still
            // appear.
            List<LootChest> chests = ov != null ? ov.get(tier) : List.of();
            // Sum chest weights once so each button can show the normalized
            // percentage instead of a raw number.
            int totalWeight = 0;
            // Each weight counts as at least 1. With weights 2, 1 and 1 the total is 4, and the
            // first chest shows 50.0%.
            for (LootChest c : chests) totalWeight += Math.max(1, c.weight());
            // Page-relative slice of chests rendered into this row.
            int pageStart = currentPage * LOOT_CHEST_PER_ROW;
            for (int c = 0; c < LOOT_CHEST_PER_ROW; c++) {
                // Chest c of a row sits at row * 9 + 1 + c. For row 2, c 3, that is slot 22.
                int slotId = row * 9 + 1 + c;
                int idx = pageStart + c;
                if (idx >= chests.size()) {
                    display.m_6836_(slotId, ItemStack.f_41583_);
                    continue;
                }
                display.m_6836_(slotId, chestButton(tier, idx, chests.get(idx), totalWeight));
            }
            // Add-chest cell: adds the chest item held on the cursor, or a
            // blank chest when the cursor holds none.
            ItemStack add = new ItemStack(Items.f_42271_);
            add.m_41714_(Component.m_237113_("Add chest — " + TIER_LABELS[row]
                    + " (or place a chest item in an empty slot)")
                    .m_130940_(ChatFormatting.GREEN));
            display.m_6836_(row * 9 + LOOT_ADD_COL, add);
            // Remove cell: its label turns yellow while armed
            // (lootRemoveArmedTier == tier), meaning the next chest click deletes.
            ItemStack rm = new ItemStack(Items.f_42228_);
            if (lootRemoveArmedTier == tier) {
                rm.m_41714_(Component.m_237113_("Click a chest to remove — " + TIER_LABELS[row]
                        + " (click here to cancel)").m_130940_(ChatFormatting.YELLOW));
            } else {
                rm.m_41714_(Component.m_237113_("Remove chest — " + TIER_LABELS[row]
                        + " (click then pick a chest)").m_130940_(ChatFormatting.RED));
            }
            display.m_6836_(row * 9 + LOOT_REMOVE_COL, rm);
        }
    }

    /** Prev/next page arrows + back button on the LOOT page. Same slot
     *  conventions as the MOBS page. */
    private void renderLootNav() {
        ItemStack left = new ItemStack(Items.f_42312_);
        left.m_41714_(Component.m_237113_("← Page " + (currentPage + 1)).m_130940_(ChatFormatting.GREEN));
        display.m_6836_(SLOT_BOSS_SCROLL_LEFT, left);
        ItemStack right = new ItemStack(Items.f_42313_);
        right.m_41714_(Component.m_237113_("Page " + (currentPage + 2) + " →").m_130940_(ChatFormatting.RED));
        display.m_6836_(SLOT_BOSS_SCROLL_RIGHT, right);
        display.m_6836_(SLOT_BACK, backButton());
    }

    private static ItemStack chestButton(Tier tier, int idx, LootChest chest, int totalWeight) {
        // One icon for every tier; the tier only colors the label.
        ItemStack btn = new ItemStack(Items.f_42009_);
        int n = chest.entries().size();
        // chestButton is only called for an existing chest, so totalWeight is at least 1 here.
        String pct = totalWeight > 0
                ? String.format(", %.1f%%", 100.0 * Math.max(1, chest.weight()) / totalWeight)
                : ", w" + chest.weight();
        btn.m_41714_(Component.m_237113_("Chest #" + (idx + 1) + " — " + n + " item(s) (w" + chest.weight() + pct + ", right-click weight)")
                .m_130940_(tierColor(tier.rank)));
        return btn;
    }

    private void handleLootClick(int slotId, int button) {
        // Nav slots first so they still work regardless of any armed state.
        if (slotId == SLOT_BACK) {
            lootRemoveArmedTier = null;
            page = Page.MAIN; renderPage(); return;
        }
        if (slotId == SLOT_BOSS_SCROLL_LEFT) {
            lootRemoveArmedTier = null;
            if (currentPage > 0) { currentPage--; renderPage(); }
            return;
        }
        if (slotId == SLOT_BOSS_SCROLL_RIGHT) {
            lootRemoveArmedTier = null;
            // Last page is set by the tier with the most chests.
            int maxPage = maxLootPage();
            if (currentPage < maxPage) { currentPage++; renderPage(); }
            return;
        }
        int row = slotId / 9;
        int col = slotId % 9;
        // Nav-row slots other than back and arrows disarm the remove mode and do nothing else.
        if (row >= LOOT_TIER_ROWS) { lootRemoveArmedTier = null; return; }
        Tier tier = Tier.byRank(row);
        if (tier == null) { lootRemoveArmedTier = null; return; }

        if (col == LOOT_ADD_COL) {
            lootRemoveArmedTier = null;
            // If the cursor holds a chest item, consume it and convert its
            // contents to a LootChest. Otherwise append an empty chest.
            LootChest fromCursor = consumeChestFromCursor();
            addLootChest(tier, fromCursor != null ? fromCursor : LootChest.empty());
            return;
        }
        if (col == LOOT_REMOVE_COL) {
            // Toggle: clicking again cancels the armed state.
            lootRemoveArmedTier = (lootRemoveArmedTier == tier) ? null : tier;
            renderPage();
            return;
        }
        if (col < 1 || col > LOOT_CHEST_PER_ROW) return;
        // Example: page 2, column 4 gives chest index 2 * 6 + 3 = 15.
        int idx = currentPage * LOOT_CHEST_PER_ROW + (col - 1);
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.peekLootOverrides(dungeonName);
        int size = ov != null ? ov.get(tier).size() : 0;
        // Past the end of the configured chests = empty slot: a chest item
        // on the cursor is added as a new chest. An empty cursor does
        // nothing, so a mis-click can't create a blank chest.
        if (idx >= size) {
            LootChest fromCursor = consumeChestFromCursor();
            if (fromCursor != null) {
                lootRemoveArmedTier = null;
                addLootChest(tier, fromCursor);
            }
            return;
        }
        // The armed state only affects chests in the armed tier. Chests in other rows open
        // normally.
        if (lootRemoveArmedTier == tier) {
            // Second click after toggling remove: delete this chest.
            lootRemoveArmedTier = null;
            removeLootChestAt(tier, idx);
            return;
        }
        if (button == 1) { // right-click: adjust the chest's weight in an anvil
            openLootChestWeightAnvil(tier, idx);
            return;
        }
        openLootEditFor(tier, idx);
    }

    /** Append a populated or empty chest to {@code tier} in saved-data. */
    private void addLootChest(Tier tier, LootChest chest) {
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.lootOverrides(dungeonName);
        // Writes work on a new list that is passed back through set and putLootOverrides.
        // lootOverrides is used for writes and its result is not null-checked, while
        // peekLootOverrides may return null.
        List<LootChest> list = new ArrayList<>(ov.get(tier));
        list.add(chest);
        ov.set(tier, list);
        state.putLootOverrides(dungeonName, ov);
        renderPage();
    }

    /**
     * Copy the chest being edited into a fresh chest item in the player's
     * inventory (dropped if full), ready to be placed into another tier's
     * empty slot. The source chest stays untouched.
     */
    private void giveCopiedChestToPlayer() {
        if (lootEditTier == null || lootEditChestIndex < 0) return;
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.peekLootOverrides(dungeonName);
        LootChest chest = currentEditChest(ov);
        if (chest == null) return;
        List<LootEntry> entries = chest.entries();
        net.minecraft.core.NonNullList<ItemStack> slots =
                net.minecraft.core.NonNullList.m_122780_(27, ItemStack.f_41583_);
        // Only the first 27 entries go into the chest item.
        for (int i = 0; i < entries.size() && i < 27; i++) {
            slots.set(i, lootEntryToStack(entries.get(i)));
        }
        ItemStack chestItem = new ItemStack(Items.f_42009_);
        CompoundTag bet = new CompoundTag();
        ContainerHelper.m_18976_(bet, slots, false);
        chestItem.m_41784_().m_128365_("BlockEntityTag", bet);
        chestItem.m_41714_(Component.m_237113_("Loot Chest copy — " + Math.min(27, entries.size()) + " item(s)")
                .m_130940_(ChatFormatting.GOLD));
        ServerPlayer sp = (ServerPlayer) playerInv.f_35978_;
        if (!sp.m_150109_().m_36054_(chestItem)) {
            sp.m_36176_(chestItem, false);
        }
    }

    /**
     * Claim a chest item from the player's cursor, converting its
     * BlockEntityTag contents into a {@link LootChest}. One chest item is
     * consumed per call. Returns {@code null} when the cursor doesn't
     * hold a chest item.
     */
    private LootChest consumeChestFromCursor() {
        ItemStack cursor = m_142621_();
        // Only a chest item on the cursor counts. Anything else returns null and leaves the cursor
        // unchanged.
        if (cursor.m_41619_() || !cursor.m_150930_(Items.f_42009_)) return null;
        List<LootEntry> entries = new ArrayList<>();
        CompoundTag bet = cursor.m_41737_("BlockEntityTag");
        // Type 9 is the NBT list id. A chest item without an Items list produces an empty
        // LootChest.
        if (bet != null && bet.m_128425_("Items", 9)) {
            net.minecraft.core.NonNullList<ItemStack> slots =
                    net.minecraft.core.NonNullList.m_122780_(27, ItemStack.f_41583_);
            ContainerHelper.m_18980_(bet, slots);
            for (ItemStack s : slots) {
                if (s.m_41619_()) continue;
                // Plain items are given defaults first, so a stack of 16 becomes an entry with min
                // and max both 16.
                LootEntry e = stackToLootEntry(seedLootNbtIfMissing(s));
                if (e != null) entries.add(e);
            }
        }
        // Consume one chest item after reading its contents.
        cursor.m_41774_(1);
        m_142503_(cursor.m_41613_() <= 0 ? ItemStack.f_41583_ : cursor);
        return new LootChest(entries, 1);
    }

    /**
     * Give a plain item without a CncLoot root default loot settings: the
     * stack size as min and max, 100% chance, full durability for
     * damageable items and KEEP enchants. Items that already carry the
     * root are returned unchanged.
     */
    private static ItemStack seedLootNbtIfMissing(ItemStack stack) {
        if (stack.m_41737_(LOOT_NBT_ROOT) != null) return stack;
        ItemStack copy = stack.m_41777_();
        int n = Math.max(1, copy.m_41613_());
        // 100 for damageable items, -1 (ignore) otherwise.
        int dur = copy.m_41763_() ? 100 : -1;
        // The stack size sets both ends. For example, a stack of 16 gives min 16 and max 16.
        ensureLootNbt(copy, n, n, 100, dur, dur, LootEntry.EnchantMode.KEEP);
        return copy;
    }

    private void removeLootChestAt(Tier tier, int idx) {
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.peekLootOverrides(dungeonName);
        if (ov == null) return;
        List<LootChest> list = new ArrayList<>(ov.get(tier));
        if (idx < 0 || idx >= list.size()) return;
        list.remove(idx);
        ov.set(tier, list);
        state.putLootOverrides(dungeonName, ov);
        // Bump page back if we removed the last chest on this page.
        int maxPage = maxLootPage();
        // Pulls currentPage back when the removal left no chests on it.
        if (currentPage > maxPage) currentPage = maxPage;
        renderPage();
    }

    /** Highest valid page index given the current LOOT content. */
    private int maxLootPage() {
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.peekLootOverrides(dungeonName);
        // Highest page is (maxChests - 1) / 6 with integer division. For 0 chests it is -1 / 6 =
        // 0, for 6 chests 5 / 6 = 0, and for 7 chests 6 / 6 = 1.
        int maxChests = 0;
        if (ov != null) {
            for (int row = 0; row < LOOT_TIER_ROWS; row++) {
                Tier t = Tier.byRank(row); if (t == null) continue;
                int s = ov.get(t).size();
                if (s > maxChests) maxChests = s;
            }
        }
        // Page count: 6 chest cells per row on each page.
        return Math.max(0, (maxChests - 1) / LOOT_CHEST_PER_ROW);
    }

    // ── Mobs page ──

    /** Fill columns 1..width of each tier row with the entries of the current page. */
    private void renderMobsContent() {
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonMobOverrides ov = state.peekMobOverrides(dungeonName);
        for (int row = 0; row < 6; row++) {
            Tier tier = Tier.byRank(row);
            if (tier == null) continue;
            int width = tier == Tier.BOSS ? CONTENT_PER_BOSS_TIER : CONTENT_PER_NORMAL_TIER;
            List<MobEntry> entries = ov != null ? ov.get(tier) : List.of();
            int totalWeight = 0;
            for (MobEntry e : entries) totalWeight += Math.max(1, e.weight());
            int pageStart = currentPage * width;
            for (int c = 0; c < width; c++) {
                int slotId = row * 9 + 1 + c;
                int idx = pageStart + c;
                if (idx >= entries.size()) {
                    display.m_6836_(slotId, ItemStack.f_41583_);
                    continue;
                }
                display.m_6836_(slotId, entryToStack(entries.get(idx), totalWeight));
            }
        }
    }

    /** Prev/next page arrows + back button on the MOBS page. */
    private void renderMobsNav() {
        ItemStack left = new ItemStack(Items.f_42312_);
        left.m_41714_(Component.m_237113_("← Page " + (currentPage + 1)).m_130940_(ChatFormatting.GREEN));
        display.m_6836_(SLOT_BOSS_SCROLL_LEFT, left);
        ItemStack right = new ItemStack(Items.f_42313_);
        right.m_41714_(Component.m_237113_("Page " + (currentPage + 2) + " →").m_130940_(ChatFormatting.RED));
        display.m_6836_(SLOT_BOSS_SCROLL_RIGHT, right);
        display.m_6836_(SLOT_BACK, backButton());
    }

    // ── Chest GUI (per-chest entries) ──

    /** Fill the chest GUI's display with the entries currently saved
     *  for {@code (lootEditTier, lootEditChestIndex)}. */
    private void renderLootEdit() {
        // Without a target chest the page falls back to LOOT.
        if (lootEditTier == null) { page = Page.LOOT; renderPage(); return; }
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.peekLootOverrides(dungeonName);
        LootChest chest = currentEditChest(ov);
        List<LootEntry> entries = chest != null ? chest.entries() : List.of();
        for (int slot = 0; slot < LOOT_EDIT_SLOTS; slot++) {
            if (slot < entries.size()) {
                display.m_6836_(slot, lootEntryToStack(entries.get(slot)));
            } else {
                display.m_6836_(slot, ItemStack.f_41583_);
            }
        }
        // Copy-chest: one click gives a pre-filled chest item that can be
        // placed in another tier's slot.
        display.m_6836_(SLOT_LOOT_EDIT_COPY, copyChestButton(entries.size()));
        display.m_6836_(SLOT_BACK, backButton());
    }

    /** The copy button, labelled with the chest's entry count. */
    private static ItemStack copyChestButton(int entryCount) {
        ItemStack btn = new ItemStack(Items.f_220207_);
        btn.m_41714_(Component.m_237113_("Copy chest — " + entryCount
                + " item(s) (click for a chest you can drop into another tier)")
                .m_130940_(ChatFormatting.GOLD));
        return btn;
    }

    /** Resolve the {@link LootChest} being edited from the override snapshot. */
    private LootChest currentEditChest(DungeonLootOverrides ov) {
        if (ov == null || lootEditTier == null) return null;
        List<LootChest> list = ov.get(lootEditTier);
        if (lootEditChestIndex < 0 || lootEditChestIndex >= list.size()) return null;
        return list.get(lootEditChestIndex);
    }

    private void handleLootEditClick(int slotId, int button, ClickType clickType) {
        // Saves the displayed entries before renderPage rebuilds the page from saved data.
        if (slotId == SLOT_BACK) { syncLootEditFromDisplay(); page = Page.LOOT; renderPage(); return; }
        // Syncs first so the copy reflects exactly what the editor shows.
        if (slotId == SLOT_LOOT_EDIT_COPY) { syncLootEditFromDisplay(); giveCopiedChestToPlayer(); return; }
        if (slotId < 0 || slotId >= LOOT_EDIT_SLOTS) return;
        if (lootEditTier == null || lootEditChestIndex < 0) return;
        // Right-click also comes through as PICKUP with button 1, so it passes this check.
        if (clickType != ClickType.PICKUP) return; // block shift / swap
        ItemStack current = display.m_8020_(slotId).m_41777_();
        ItemStack cursor = m_142621_();
        if (button == 1) {
            // Right-click a loot entry opens its config (min/max/chance/
            // durability/enchant).
            if (!current.m_41619_()) {
                // Sync stores only filled slots, in slot order, so the entry index is the number
                // of filled slots before the click. With slots 0, 2 and 5 filled, a click on slot
                // 5 gives index 2.
                int entryIdx = slotToEntryIndex(slotId);
                if (entryIdx >= 0) openLootCfgFor(lootEditTier, lootEditChestIndex, entryIdx);
            }
            return;
        }
        if (cursor.m_41619_()) {
            if (current.m_41619_()) return;
            // Hand over the ORIGINAL item, never the display item carrying
            // its editor decorations.
            m_142503_(restoreOriginal(current));
            display.m_6836_(slotId, ItemStack.f_41583_);
        } else {
            // The placed item is re-minted fresh; a swapped-out entry goes
            // to the cursor as its original item.
            ItemStack place = freshPlacementStack(cursor);
            if (current.m_41619_()) {
                // Only one item is placed, and the rest stays on the cursor.
                ItemStack rem = cursor.m_41777_();
                rem.m_41774_(1);
                m_142503_(rem.m_41619_() ? ItemStack.f_41583_ : rem);
            } else {
                // Swapping is only allowed with a single item on the cursor.
                if (cursor.m_41613_() != 1) return;
                m_142503_(restoreOriginal(current));
            }
            display.m_6836_(slotId, place);
        }
        syncLootEditFromDisplay();
        renderPage();
    }

    /** Map a click target slot → entry index in the {@link LootChest#entries()}
     *  list, by counting filled slots before it. */
    private int slotToEntryIndex(int slotId) {
        int count = 0;
        for (int i = 0; i < slotId && i < LOOT_EDIT_SLOTS; i++) {
            if (!display.m_8020_(i).m_41619_()) count++;
        }
        // Only return a valid index if the clicked slot is itself filled.
        return display.m_8020_(slotId).m_41619_() ? -1 : count;
    }

    /** Push the current chest GUI display state into the saved-data chest. */
    private void syncLootEditFromDisplay() {
        if (lootEditTier == null || lootEditChestIndex < 0) return;
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.lootOverrides(dungeonName);
        List<LootChest> chests = new ArrayList<>(ov.get(lootEditTier));
        // A stale chest index writes nothing.
        if (lootEditChestIndex >= chests.size()) return;
        List<LootEntry> built = new ArrayList<>();
        // Only slots 0..44 are read back, so a chest stores at most 45 entries. Empty slots are
        // skipped, which closes any gaps in the list.
        for (int slot = 0; slot < LOOT_EDIT_SLOTS; slot++) {
            ItemStack s = display.m_8020_(slot);
            if (s.m_41619_()) continue;
            built.add(stackToLootEntry(s));
        }
        chests.set(lootEditChestIndex, chests.get(lootEditChestIndex).withEntries(built));
        ov.set(lootEditTier, chests);
        state.putLootOverrides(dungeonName, ov);
    }

    // ── Per-loot-entry config GUI ──

    /** Show the drop item at slot 13 with min / max / chance / durability /
     *  enchant buttons in the row below, and back at slot 53. */
    private void renderLootCfg() {
        LootEntry e = currentLootEntry();
        // If the entry no longer exists, the page falls back to the chest editor.
        if (e == null) { page = Page.LOOT_EDIT; renderPage(); return; }
        // Clears the display again because cycleEnchant calls this method directly rather than
        // through renderPage.
        for (int i = 0; i < 54; i++) display.m_6836_(i, ItemStack.f_41583_);
        ItemStack item = lootEntryToStack(e);
        display.m_6836_(LOOT_CFG_ITEM, item);
        // The values are rendered into the item count so the button is its own
        // label; the name says what a click does.
        ItemStack min = new ItemStack(Items.f_42516_, Math.max(1, Math.min(64, e.min())));
        min.m_41714_(Component.m_237113_("Min: " + e.min() + " (click to edit)")
                .m_130940_(ChatFormatting.GREEN));
        display.m_6836_(LOOT_CFG_MIN, min);
        ItemStack max = new ItemStack(Items.f_42516_, Math.max(1, Math.min(64, e.max())));
        max.m_41714_(Component.m_237113_("Max: " + e.max() + " (click to edit)")
                .m_130940_(ChatFormatting.RED));
        display.m_6836_(LOOT_CFG_MAX, max);
        // A 0% chance still shows one item, because a stack cannot have count 0.
        ItemStack chance = new ItemStack(Items.f_42587_, Math.max(1, Math.min(64, Math.max(1, e.chancePct()))));
        chance.m_41714_(Component.m_237113_("Chance: " + e.chancePct() + "% (click to edit)")
                .m_130940_(ChatFormatting.GOLD));
        display.m_6836_(LOOT_CFG_CHANCE, chance);
        // Durability min/max: -1 means "ignore" (full durability drop),
        // otherwise 0..100.
        ItemStack durMin = new ItemStack(e.durMinPct() < 0 ? Items.f_42416_ : Items.f_42385_);
        String durMinLabel = e.durMinPct() < 0 ? "ignore (full)" : e.durMinPct() + "%";
        durMin.m_41714_(Component.m_237113_("Durability min: " + durMinLabel + " (click to edit)")
                .m_130940_(ChatFormatting.AQUA));
        display.m_6836_(LOOT_CFG_DUR_MIN, durMin);
        ItemStack durMax = new ItemStack(e.durMaxPct() < 0 ? Items.f_42416_ : Items.f_42390_);
        String durMaxLabel = e.durMaxPct() < 0 ? "ignore (full)" : e.durMaxPct() + "%";
        durMax.m_41714_(Component.m_237113_("Durability max: " + durMaxLabel + " (click to edit)")
                .m_130940_(ChatFormatting.AQUA));
        display.m_6836_(LOOT_CFG_DUR_MAX, durMax);
        // Per-entry enchant mode, cycled on click: KEEP (item's own
        // enchants), OFF (strip all), RANDOM (roll 0-3 applicable enchants).
        ItemStack enchItem;
        switch (e.enchant()) {
            case KEEP   -> enchItem = new ItemStack(Items.f_42690_);
            case OFF    -> enchItem = new ItemStack(Items.f_42517_);
            case RANDOM -> enchItem = new ItemStack(Items.f_42750_);
            // The arrow-form switch statement is not checked for exhaustiveness, so this default
            // is what makes enchItem definitely assigned. The switch expression below covers every
            // constant and needs no default.
            default -> throw new AssertionError(e.enchant());
        }
        ItemStack ench = enchItem;
        String enchDesc = switch (e.enchant()) {
            case KEEP   -> "keeps the item's exact enchants";
            case OFF    -> "strips all enchants";
            case RANDOM -> "0-3 random applicable enchants";
        };
        ench.m_41714_(Component.m_237113_("Enchant: " + e.enchant().name()
                + " — " + enchDesc + " (click to cycle)")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        display.m_6836_(LOOT_CFG_ENCHANT, ench);
        display.m_6836_(SLOT_BACK, backButton());
    }

    private void handleLootCfgClick(int slotId) {
        if (slotId == SLOT_BACK) { page = Page.LOOT_EDIT; renderPage(); return; }
        // No target entry means only back works.
        if (lootCfgTier == null || lootCfgEntryIndex < 0) return;
        if (slotId == LOOT_CFG_MIN)      openLootAnvil(DungeonLootAnvilNumberMenu.Field.MIN);
        else if (slotId == LOOT_CFG_MAX) openLootAnvil(DungeonLootAnvilNumberMenu.Field.MAX);
        else if (slotId == LOOT_CFG_CHANCE) openLootAnvil(DungeonLootAnvilNumberMenu.Field.CHANCE);
        else if (slotId == LOOT_CFG_DUR_MIN) openLootAnvil(DungeonLootAnvilNumberMenu.Field.DURABILITY_MIN);
        else if (slotId == LOOT_CFG_DUR_MAX) openLootAnvil(DungeonLootAnvilNumberMenu.Field.DURABILITY_MAX);
        else if (slotId == LOOT_CFG_ENCHANT) cycleEnchant();
    }

    /** Advance the current entry's enchant mode and push it straight to the
     *  saved override — single-click toggle, no anvil round-trip. */
    private void cycleEnchant() {
        LootEntry e = currentLootEntry();
        if (e == null) return;
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.lootOverrides(dungeonName);
        List<LootChest> chests = new ArrayList<>(ov.get(lootCfgTier));
        // Both indices are checked again against the current saved lists, which may have changed
        // since the page was drawn.
        if (lootCfgChestIndex < 0 || lootCfgChestIndex >= chests.size()) return;
        List<LootEntry> list = new ArrayList<>(chests.get(lootCfgChestIndex).entries());
        if (lootCfgEntryIndex >= list.size()) return;
        list.set(lootCfgEntryIndex, e.withEnchant(e.enchant().cycle()));
        chests.set(lootCfgChestIndex, chests.get(lootCfgChestIndex).withEntries(list));
        ov.set(lootCfgTier, chests);
        state.putLootOverrides(dungeonName, ov);
        // Renders the config page without renderPage, so rotationStep is kept and m_38946_ has to
        // be called here.
        renderLootCfg();
        m_38946_();
    }

    /** Open a number anvil for the chosen field of the current loot entry,
     *  prefilled with its current value. */
    private void openLootAnvil(DungeonLootAnvilNumberMenu.Field field) {
        LootEntry e = currentLootEntry();
        if (e == null) return;
        int current = switch (field) {
            case MIN    -> e.min();
            case MAX    -> e.max();
            case CHANCE -> e.chancePct();
            case DURABILITY_MIN -> e.durMinPct();
            case DURABILITY_MAX -> e.durMaxPct();
            // Chest weight is edited through openLootChestWeightAnvil. This case only exists so
            // the switch expression covers every field.
            case CHEST_WEIGHT   -> 1; // weight is a per-chest field
        };
        Tier capturedTier = lootCfgTier;
        int capturedChest = lootCfgChestIndex;
        int capturedIndex = lootCfgEntryIndex;
        String capturedDungeon = dungeonName;
        DungeonLootAnvilNumberMenu.Field capturedField = field;
        ServerPlayer sp = (ServerPlayer) playerInv.f_35978_;
        net.minecraft.world.inventory.MenuConstructor ctor =
                (id, inv, p) -> new DungeonLootAnvilNumberMenu(id, inv,
                        capturedDungeon, capturedTier, capturedChest, capturedIndex,
                        capturedField, current);
        String label = switch (field) {
            case MIN    -> "Min count";
            case MAX    -> "Max count";
            case CHANCE -> "Chance %";
            case DURABILITY_MIN -> "Durability min % (-1=ignore)";
            case DURABILITY_MAX -> "Durability max % (-1=ignore)";
            case CHEST_WEIGHT   -> "Chest weight";
        };
        sp.m_5893_(new net.minecraft.world.SimpleMenuProvider(ctor,
                Component.m_237113_(label)));
    }

    /** Open a number anvil to set the weight of the chest at
     *  {@code chestIndex} in {@code tier}. */
    private void openLootChestWeightAnvil(Tier tier, int chestIndex) {
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.peekLootOverrides(dungeonName);
        if (ov == null) return;
        List<LootChest> chests = ov.get(tier);
        if (chestIndex < 0 || chestIndex >= chests.size()) return;
        int current = chests.get(chestIndex).weight();
        Tier capturedTier = tier;
        int capturedChest = chestIndex;
        String capturedDungeon = dungeonName;
        ServerPlayer sp = (ServerPlayer) playerInv.f_35978_;
        sp.m_5893_(new net.minecraft.world.SimpleMenuProvider(
                (id, inv, p) -> new DungeonLootAnvilNumberMenu(id, inv,
                        capturedDungeon, capturedTier, capturedChest, -1,
                        DungeonLootAnvilNumberMenu.Field.CHEST_WEIGHT, current),
                Component.m_237113_("Chest weight")));
    }

    /** Re-fetch the LootEntry currently being configured from saved-data. */
    private LootEntry currentLootEntry() {
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonLootOverrides ov = state.peekLootOverrides(dungeonName);
        if (ov == null) return null;
        List<LootChest> chests = ov.get(lootCfgTier);
        if (lootCfgChestIndex < 0 || lootCfgChestIndex >= chests.size()) return null;
        List<LootEntry> list = chests.get(lootCfgChestIndex).entries();
        if (lootCfgEntryIndex < 0 || lootCfgEntryIndex >= list.size()) return null;
        return list.get(lootCfgEntryIndex);
    }

    private void renderConfig() {
        MobEntry e = currentEntry();
        // If the entry is gone, the page returns to MOBS instead of showing stale values.
        if (e == null) { page = Page.MOBS; renderPage(); return; }
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonMobOverrides ov = state.peekMobOverrides(dungeonName);
        int totalWeight = 0;
        if (ov != null) for (MobEntry me : ov.get(configTier)) totalWeight += Math.max(1, me.weight());
        display.m_6836_(CFG_EGG, entryToStack(e, totalWeight));
        // Clicking Min/Max/Weight opens DungeonAnvilNumberMenu directly.
        ItemStack min = new ItemStack(Items.f_42516_);
        min.m_41764_(Math.max(1, Math.min(64, e.min())));
        min.m_41714_(Component.m_237113_("Min: " + e.min() + " (click to edit)")
                .m_130940_(ChatFormatting.GREEN));
        display.m_6836_(CFG_MIN, min);
        ItemStack weight = new ItemStack(Items.f_42587_);
        weight.m_41764_(Math.max(1, Math.min(64, e.weight())));
        String pct = totalWeight > 0
                ? String.format(" (%.1f%%)", 100.0 * e.weight() / totalWeight) : "";
        weight.m_41714_(Component.m_237113_("Weight: " + e.weight() + pct + " (click to edit)")
                .m_130940_(ChatFormatting.GOLD));
        display.m_6836_(CFG_WEIGHT, weight);
        ItemStack max = new ItemStack(Items.f_42516_);
        max.m_41764_(Math.max(1, Math.min(64, e.max())));
        max.m_41714_(Component.m_237113_("Max: " + e.max() + " (click to edit)")
                .m_130940_(ChatFormatting.RED));
        display.m_6836_(CFG_MAX, max);
        display.m_6836_(SLOT_BACK, backButton());
    }

    /** Slots for the marker-kind items on the MARKERS index page. Up to
     *  {@link MarkerKind#values()} length entries fill what fits. */
    private static final int[] MARKER_INDEX_SLOTS = {
            9, 10, 11, 12, 13, 14,           // row1 col0..5
            18, 19, 20, 21, 22, 23,          // row2 col0..5
            27, 28, 29, 30, 31, 32           // row3 col0..5
    };

    /** Paint one paper per {@link MarkerKind} with its live block count,
     *  plus the back button. Clicking a paper opens its detail page. */
    private void renderMarkerIndex() {
        MarkerKind[] kinds = MarkerKind.values();
        // At most 18 kinds fit on the index page. Any kind beyond that cannot be opened.
        for (int i = 0; i < kinds.length && i < MARKER_INDEX_SLOTS.length; i++) {
            MarkerKind k = kinds[i];
            int n = k.value().get().size();
            ItemStack paper = new ItemStack(Items.f_42516_); // paper icon
            paper.m_41714_(Component.m_237113_(k.label() + " — " + n + " block(s)")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            display.m_6836_(MARKER_INDEX_SLOTS[i], paper);
        }
        display.m_6836_(SLOT_BACK, backButton());
    }

    private void handleMarkersClick(int slotId) {
        if (slotId == SLOT_BACK) {
            page = Page.MAIN;
            renderPage();
            return;
        }
        MarkerKind[] kinds = MarkerKind.values();
        for (int i = 0; i < kinds.length && i < MARKER_INDEX_SLOTS.length; i++) {
            if (MARKER_INDEX_SLOTS[i] == slotId) {
                editingMarker = kinds[i];
                page = Page.MARKER_EDIT;
                renderPage();
                return;
            }
        }
    }

    /**
     * Render the per-marker detail page: every block id in the active
     * {@link #editingMarker}'s list paints one slot (slots 0..44) using
     * that block's item, or a fallback item when the id doesn't resolve.
     * The title item lives at slot 49.
     */
    private void renderMarkerEdit() {
        if (editingMarker == null) { page = Page.MARKERS; renderPage(); return; }
        for (int i = 0; i < 54; i++) display.m_6836_(i, ItemStack.f_41583_);
        List<? extends String> ids = editingMarker.value().get();
        int slot = 0;
        for (String id : ids) {
            // At most 45 ids are shown. Ids past that stay in the config but have no slot.
            if (slot >= MARKER_EDIT_SLOTS) break;
            net.minecraft.world.item.ItemStack stack = blockStackForId(id);
            if (stack.m_41619_()) {
                // The fallback item's name starts with the id followed by a space, which lets
                // idFromMarkerSlot read the id back for removal.
                stack = new ItemStack(Items.f_42127_); // fallback for unresolved ids
                stack.m_41714_(Component.m_237113_(id + " (unresolved — click to remove)")
                        .m_130940_(ChatFormatting.RED));
            } else {
                stack.m_41714_(Component.m_237113_(id + " (click to remove)")
                        .m_130940_(ChatFormatting.AQUA));
            }
            display.m_6836_(slot++, stack);
        }
        ItemStack title = new ItemStack(Items.f_42018_);
        title.m_41714_(Component.m_237113_(editingMarker.label() + " — drop a block into any empty slot to add")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        display.m_6836_(49, title);
        display.m_6836_(SLOT_BACK, backButton());
    }

    /**
     * Cursor-with-block click anywhere inside 0..44 → "add this block to
     * {@link #editingMarker}". Empty-cursor click on a configured slot →
     * "remove that block". Non-PICKUP clicks are ignored.
     */
    private void handleMarkerEditClick(int slotId, int button, ClickType clickType) {
        if (slotId == SLOT_BACK) {
            page = Page.MARKERS;
            editingMarker = null;
            renderPage();
            return;
        }
        // Clicks do nothing until a marker kind is chosen.
        if (editingMarker == null) return;
        if (slotId < 0 || slotId >= MARKER_EDIT_SLOTS) return;
        if (clickType != ClickType.PICKUP) return;

        ItemStack current = display.m_8020_(slotId);
        ItemStack cursor = m_142621_();

        if (cursor.m_41619_()) {
            if (current.m_41619_()) return;          // empty cursor + empty slot: no-op
            String id = idFromMarkerSlot(current);
            // removeMarkerBlock repaints through persistMarker, so the cursor and slot are left as
            // they are here.
            if (id != null) removeMarkerBlock(editingMarker, id);
            // The display is rebuilt from the list by persistMarker().
            return;
        }

        String addId = idFromCursor(cursor);
        // Non-block items are refused and only logged, and the cursor is left alone.
        if (addId == null) {
            MellaVio.LOGGER.debug("MarkerEdit: cursor item {} is not a block; ignoring", cursor.m_41720_());
            return;
        }

        // A refused add leaves the cursor untouched. Only a stored block uses up one item.
        if (!addMarkerBlock(editingMarker, addId)) return;
        // One block item from the cursor is consumed per add.
        ItemStack rem = cursor.m_41777_();
        rem.m_41774_(1);
        m_142503_(rem.m_41619_() ? ItemStack.f_41583_ : rem);
    }

    /**
     * Resolve a marker-block id to a 1-count stack for the marker-edit
     * display. Returns empty when the id doesn't match a block or the block
     * has no item form.
     */
    private static ItemStack blockStackForId(String id) {
        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.m_135820_(id);
        if (rl == null) return ItemStack.f_41583_;
        Block b = ForgeRegistries.BLOCKS.getValue(rl);
        // Both an unknown id and this block give no stack, so the slot shows the fallback.
        if (b == null || b == Blocks.f_50016_) return ItemStack.f_41583_;
        Item item = b.m_5456_();
        // Blocks without an item form.
        if (item == Items.f_41852_) return ItemStack.f_41583_;
        return new ItemStack(item);
    }

    /**
     * Recover the registry id from a configured-slot stack. Block items
     * map to their block's registry id; the fallback item yields the id
     * from the start of its display name. Returns null if neither matches.
     */
    private static String idFromMarkerSlot(ItemStack stack) {
        if (stack.m_41720_() instanceof BlockItem bi) {
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(bi.m_40614_());
            return rl == null ? null : rl.toString();
        }
        if (stack.m_41720_() == Items.f_42127_) {
            String hover = stack.m_41786_().getString();
            int idx = hover.indexOf(' ');
            // The text before the first space is the id. A name with no space, or starting with
            // one, gives null and the click removes nothing.
            return idx > 0 ? hover.substring(0, idx) : null;
        }
        return null;
    }

    /**
     * Resolve the cursor stack to a block registry id. Accepts a
     * {@link BlockItem} only; returns null otherwise, which the caller
     * treats as "reject".
     */
    private static String idFromCursor(ItemStack cursor) {
        if (cursor.m_41720_() instanceof BlockItem bi) {
            Block b = bi.m_40614_();
            // This block is rejected as a marker, so a drop of it is ignored.
            if (b == Blocks.f_50016_) return null;
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(b);
            return rl == null ? null : rl.toString();
        }
        return null;
    }

    /**
     * Add a single block to {@code kind}'s list, persist the change and
     * re-render the page. Returns false (after telling the player why) if
     * the block is already present or is used by a conflicting kind.
     */
    private boolean addMarkerBlock(MarkerKind kind, String id) {
        List<? extends String> existing = kind.value().get();
        // Duplicates within one kind are refused, so each id appears at most once per list.
        if (existing.contains(id)) {
            notifyPlayer("Block '" + id + "' is already in " + kind.label() + ".", ChatFormatting.YELLOW);
            return false;
        }
        // A block can only carry one role across the mutually-exclusive
        // kinds (see MarkerKind.findConflict).
        if (MarkerKind.dedups(kind)) {
            MarkerKind clash = MarkerKind.findConflict(id, kind);
            if (clash != null) {
                notifyPlayer("Block '" + id + "' is already used by " + clash.label()
                        + "; remove it there first.", ChatFormatting.RED);
                MellaVio.LOGGER.warn("MarkerEdit: refused to add '{}' to {} (already in {})",
                        id, kind.name(), clash.name());
                return false;
            }
        }
        // Build a fresh list and set it.
        List<String> next = new java.util.ArrayList<>(existing.size() + 1);
        for (String s : existing) next.add(s);
        next.add(id);
        persistMarker(kind, next);
        return true;
    }

    /** System message to the player explaining why a drop was rejected. */
    private void notifyPlayer(String msg, ChatFormatting color) {
        if (playerInv.f_35978_ instanceof net.minecraft.server.level.ServerPlayer sp) {
            sp.m_213846_(Component.m_237113_("[mellavio] " + msg).m_130940_(color));
        }
    }

    private void removeMarkerBlock(MarkerKind kind, String id) {
        List<? extends String> existing = kind.value().get();
        if (!existing.contains(id)) return;
        List<String> next = new java.util.ArrayList<>(existing.size());
        // Removes every copy of the id, not only the first.
        for (String s : existing) if (!s.equals(id)) next.add(s);
        persistMarker(kind, next);
    }

    /** Apply a new list of block ids to {@code kind}, save the config,
     *  rebuild the palette and re-render the page. */
    private void persistMarker(MarkerKind kind, List<String> ids) {
        // The value is set before saving. A failed save is logged, the in-memory list keeps the
        // change, and the palette is still rebuilt from it.
        kind.value().set(ids);
        try {
            MellaVioConfig.SPEC.save();
        } catch (RuntimeException e) {
            MellaVio.LOGGER.warn("MarkerEdit: failed to save config", e);
        }
        // Rebuilds the palette after every change so the marker lookup follows the new lists.
        MarkerPalette.rebuildFromConfig();
        renderPage();
    }

    // ── Global config page ──

    /** Slots on the global-config page reserved for one paper per config. */
    private static final int[] CONFIG_INDEX_SLOTS = {
            9, 10, 11, 12, 13, 14, 15, 16,
            18, 19, 20, 21, 22, 23, 24, 25,
            27, 28, 29, 30, 31, 32, 33, 34
    };

    /** Render one paper per {@link ConfigKind} with the live config value
     *  in its name and the description, type and action hint as lore. */
    private void renderGlobalConfig() {
        for (int i = 0; i < 54; i++) display.m_6836_(i, ItemStack.f_41583_);
        java.util.List<ConfigKind> all = ConfigKind.ALL;
        // At most 24 configs fit. The slot order follows ConfigKind.ALL.
        for (int i = 0; i < all.size() && i < CONFIG_INDEX_SLOTS.length; i++) {
            ConfigKind k = all.get(i);
            String typeTag = switch (k.type) {
                case INT    -> "int " + k.intMin + ".." + k.intMax;
                case STRING -> "string";
                case BOOL   -> "bool";
            };
            String actionHint = k.type == ConfigKind.Type.BOOL ? "Click to toggle" : "Click to edit";
            ItemStack paper = new ItemStack(Items.f_42516_); // paper icon
            paper.m_41714_(Component.m_237113_(k.label + " = " + k.currentValue())
                    .m_130940_(ChatFormatting.AQUA));
            // Wrap the description into short lines (~36 chars) followed by
            // the type tag and the action hint.
            net.minecraft.nbt.CompoundTag tag = paper.m_41698_("display");
            net.minecraft.nbt.ListTag lore = new net.minecraft.nbt.ListTag();
            for (String line : wrapDescription(k.description, 36)) {
                lore.add(net.minecraft.nbt.StringTag.m_129297_(
                        Component.Serializer.m_130703_(Component.m_237113_(line)
                                .m_130940_(ChatFormatting.GRAY))));
            }
            lore.add(net.minecraft.nbt.StringTag.m_129297_(
                    Component.Serializer.m_130703_(Component.m_237113_("(" + typeTag + ")")
                            .m_130940_(ChatFormatting.DARK_GRAY))));
            lore.add(net.minecraft.nbt.StringTag.m_129297_(
                    Component.Serializer.m_130703_(Component.m_237113_(actionHint)
                            .m_130940_(ChatFormatting.YELLOW))));
            tag.m_128365_("Lore", lore);
            display.m_6836_(CONFIG_INDEX_SLOTS[i], paper);
        }
        ItemStack title = new ItemStack(Items.f_42614_);
        title.m_41714_(Component.m_237113_("Global Configs — click a paper to edit/toggle")
                .m_130940_(ChatFormatting.AQUA));
        display.m_6836_(49, title);
        display.m_6836_(SLOT_BACK, backButton());
    }

    private void handleGlobalConfigClick(int slotId) {
        if (slotId == SLOT_BACK) {
            page = Page.MAIN;
            renderPage();
            return;
        }
        java.util.List<ConfigKind> all = ConfigKind.ALL;
        for (int i = 0; i < all.size() && i < CONFIG_INDEX_SLOTS.length; i++) {
            // The slot-to-config mapping is the same order render uses, so both loops must stay in
            // step.
            if (CONFIG_INDEX_SLOTS[i] != slotId) continue;
            ConfigKind k = all.get(i);
            // Booleans flip in one click; other types open an anvil for
            // in-GUI editing.
            if (k.type == ConfigKind.Type.BOOL) toggleBoolConfig(k);
            else openAnvilForConfig(k);
            return;
        }
    }

    /** Flip a boolean config in place + persist + republish, then
     *  re-render the page so the paper reflects the new state. */
    private void toggleBoolConfig(ConfigKind kind) {
        // An exception at any step skips the remaining steps, is logged, and the page is still
        // repainted from the current value.
        try {
            kind.toggleBool();
            MellaVioConfig.SPEC.save();
            MarkerPalette.rebuildFromConfig();
            MellaVio.LOGGER.info("GlobalConfig: '{}' toggled to '{}'",
                    kind.id, kind.currentValue());
        } catch (RuntimeException e) {
            MellaVio.LOGGER.warn("GlobalConfig: failed to toggle '{}'", kind.id, e);
        }
        renderPage();
    }

    /** Open a {@link DungeonGlobalConfigAnvilMenu} for editing the given config. */
    private void openAnvilForConfig(ConfigKind kind) {
        if (!(playerInv.f_35978_ instanceof ServerPlayer sp)) return;
        String capturedDungeon = dungeonName;
        String capturedKindId = kind.id;
        sp.m_5893_(new net.minecraft.world.SimpleMenuProvider(
                (id, inv, p) -> new DungeonGlobalConfigAnvilMenu(id, inv,
                        capturedDungeon, capturedKindId),
                net.minecraft.network.chat.Component.m_237113_(kind.label)));
    }

    /** Wrap a description into ≤{@code maxChars} per line, breaking on
     *  spaces. Words longer than {@code maxChars} still get their own
     *  line (no mid-word break). */
    private static java.util.List<String> wrapDescription(String text, int maxChars) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // A null or empty description gives no lore lines, only the type and hint.
        if (text == null || text.isEmpty()) return out;
        StringBuilder line = new StringBuilder();
        // With maxChars 10, "aa bbb cccc dd" wraps to "aa bbb" and "cccc dd", because 6 + 1 + 4 =
        // 11 is over the limit. Repeated spaces split into empty words and are kept as extra
        // spaces.
        for (String word : text.split(" ")) {
            if (line.length() == 0) {
                line.append(word);
            } else if (line.length() + 1 + word.length() > maxChars) {
                out.add(line.toString());
                line.setLength(0);
                line.append(word);
            } else {
                line.append(' ').append(word);
            }
        }
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    // ── Block-item rotation ──

    private void renderMarkers() {
        for (int row = 0; row < 6; row++) {
            int slotId = row * 9;
            List<net.minecraft.world.item.ItemStack> stacks =
                    row < tierMarkerStacks.size() ? tierMarkerStacks.get(row) : List.of();
            ItemStack icon;
            if (stacks.isEmpty()) {
                icon = new ItemStack(Items.f_42127_);
                icon.m_41714_(Component.m_237113_(TIER_LABELS[row] + " (no block configured)")
                        .m_130940_(ChatFormatting.GRAY));
            } else {
                icon = stacks.get(rotationStep % stacks.size()).m_41777_();
                icon.m_41714_(Component.m_237113_(TIER_LABELS[row])
                        .m_130940_(tierColor(row)));
            }
            display.m_6836_(slotId, icon);
        }
    }

    /**
     * Persist mobs from visible cell items for {@code tier}. Entries on
     * other pages are kept; this page's slice is rebuilt from the display,
     * with empty cells dropped.
     */
    private void syncTierFromDisplay(Tier tier) {
        DungeonsSavedData state = DungeonsSavedData.get(playerInv.f_35978_.m_20194_());
        DungeonMobOverrides ov = state.mobOverrides(dungeonName);
        List<MobEntry> existing = new ArrayList<>(ov.get(tier));
        int row = tier.rank;
        int width = tier == Tier.BOSS ? CONTENT_PER_BOSS_TIER : CONTENT_PER_NORMAL_TIER;
        // Example with width 8 on page 1: pageStart is 8, entries from index 16 on form the tail,
        // entries 8..15 are cut and replaced by the row's non-empty cells, then the tail is
        // re-appended. Emptying a cell shortens the list, so later entries move forward by one.
        int pageStart = currentPage * width;
        // Entries on later pages are re-appended after this page's cells.
        List<MobEntry> tail = existing.size() > pageStart + width
                ? new ArrayList<>(existing.subList(pageStart + width, existing.size()))
                : new ArrayList<>();
        // Truncate from this page on so its slice is rebuilt from the
        // current display state.
        while (existing.size() > pageStart) {
            // When the list is shorter than pageStart this loop does nothing, so cells filled on a
            // page past the end are appended after the last stored entry and show on an earlier
            // page at the next render.
            existing.remove(existing.size() - 1);
        }
        for (int c = 0; c < width; c++) {
            int slotId = row * 9 + 1 + c;
            net.minecraft.world.item.ItemStack stack = display.m_8020_(slotId);
            MobEntry e = stackToEntry(stack);
            if (e != null) existing.add(e);
        }
        existing.addAll(tail);
        ov.set(tier, existing);
        state.putMobOverrides(dungeonName, ov);
    }

    // ── Stack <-> MobEntry conversion ──

    /** Returns a MobEntry derived from the stack, or null if the stack isn't
     *  a supported spawnable type (spawn egg or CustomNPCs filled
     *  soulstone). Min/Max/Weight are read from the {@code MellaVio}
     *  NBT, defaulting to 1 / min / 1. */
    private static MobEntry stackToEntry(ItemStack stack) {
        if (stack.m_41619_()) return null;
        String entityId;
        if (stack.m_41720_() instanceof SpawnEggItem egg) {
            // A stack that gives no entity type is not treated as a mob entry.
            EntityType<?> type = egg.m_43228_(stack.m_41783_());
            if (type == null) return null;
            net.minecraft.resources.ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (rl == null) return null;
            entityId = rl.toString();
        } else if (CnpcsIntegration.isFilledSoulstone(stack)) {
            CompoundTag entTag = CnpcsIntegration.extractEntityTag(stack);
            // A soulstone without an id in its entity tag is recorded as "customnpcs:customnpc".
            entityId = entTag != null && entTag.m_128441_("id")
                    ? entTag.m_128461_("id") : "customnpcs:customnpc";
        } else {
            return null;
        }
        // readInt raises every stored value to at least 1, so a stored Min of 0 reads as 1. Max
        // defaults to min when its key is missing.
        int min = readInt(stack, NBT_MIN, 1);
        int max = readInt(stack, NBT_MAX, min);
        int weight = readInt(stack, NBT_WEIGHT, 1);
        // The whole stack tag is kept, including the MellaVio values, so the cell can be
        // rebuilt exactly.
        CompoundTag itemTag = stack.m_41739_(new CompoundTag());
        return new MobEntry(entityId, min, max, weight, itemTag);
    }

    private static ItemStack entryToStack(MobEntry entry, int totalWeight) {
        // Prefer the stored item; otherwise fall back to the entity's spawn
        // egg, or a placeholder item when there is none.
        net.minecraft.world.item.ItemStack stack = net.minecraft.world.item.ItemStack.f_41583_;
        // A stored stack is preferred, so a soulstone keeps its own data. The spawn egg of the
        // entity id is only a fallback.
        if (entry.itemTag() != null && !entry.itemTag().m_128456_()) {
            stack = net.minecraft.world.item.ItemStack.m_41712_(entry.itemTag());
        }
        if (stack.m_41619_()) {
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.m_135820_(entry.entityId());
            net.minecraft.world.item.Item eggItem = Items.f_42630_; // fallback for unresolvable ids
            EntityType<?> type = rl != null ? ForgeRegistries.ENTITY_TYPES.getValue(rl) : null;
            if (type != null) {
                SpawnEggItem se = net.minecraftforge.common.ForgeSpawnEggItem.fromEntityType(type);
                if (se != null) eggItem = se;
            }
            stack = new ItemStack(eggItem);
        }
        // The stored stack's values are overwritten with the entry's min, max and weight, so the
        // entry decides what is shown.
        ensureNbt(stack, entry.min(), entry.max(), entry.weight());
        applyHover(stack, totalWeight);
        return stack;
    }

    private static void ensureNbt(ItemStack stack, int min, int max, int weight) {
        CompoundTag root = stack.m_41698_(NBT_ROOT);
        root.m_128405_(NBT_MIN, Math.max(1, min));
        root.m_128405_(NBT_MAX, Math.max(min, max));
        root.m_128405_(NBT_WEIGHT, Math.max(1, weight));
    }

    private static int readInt(ItemStack stack, String key, int dflt) {
        CompoundTag tag = stack.m_41737_(NBT_ROOT);
        if (tag == null || !tag.m_128441_(key)) return dflt;
        // A present key is still clamped, so 0 or negative values read as 1.
        return Math.max(1, tag.m_128451_(key));
    }

    // ── LootEntry <-> stack (CncLoot namespace, parallel to MobEntry's MellaVio) ──

    // Stack-size based min/max defaults.
    private static int defaultMin(net.minecraft.world.item.ItemStack stack) { return Math.max(1, stack.m_41613_()); }
    private static int defaultMax(net.minecraft.world.item.ItemStack stack) { return Math.max(1, stack.m_41613_()); }

    /**
     * Reads the {@code CncLoot} NBT from a stack and builds a {@link LootEntry}.
     * Returns null only for an empty stack. Missing values default to
     * min 1, max = min, chance 100, durability -1 (ignore) and KEEP enchants.
     */
    static LootEntry stackToLootEntry(ItemStack stack) {
        if (stack.m_41619_()) return null;
        CompoundTag root = stack.m_41737_(LOOT_NBT_ROOT);
        CompoundTag itemTag;
        // Roundtrip items store their pristine original inside the CncLoot
        // root; fresh drops have no root and carry their identity in a
        // decoration-free snapshot instead.
        if (root != null && root.m_128425_(LOOT_NBT_ORIG, 10 /* TAG_Compound */)) {
            // Copies the nested OrigItem compound so the entry does not share it with the
            // displayed stack's tag.
            itemTag = root.m_128469_(LOOT_NBT_ORIG).m_6426_();
        } else {
            ItemStack snapshot = stack.m_41777_();
            snapshot.m_41764_(1);
            // Strip the editor's CncLoot tags from the clone so the
            // itemTag stays clean.
            if (snapshot.m_41783_() != null) snapshot.m_41749_(LOOT_NBT_ROOT);
            itemTag = snapshot.m_41739_(new CompoundTag());
        }
        // Remove any editor-made display name from the stored item.
        LootEntry.scrubEditorName(itemTag);
        int min, max, chance;
        if (root != null && root.m_128441_(LOOT_NBT_MIN)) {
            min = root.m_128451_(LOOT_NBT_MIN);
        } else {
            min = 1;
        }
        if (root != null && root.m_128441_(LOOT_NBT_MAX)) {
            max = root.m_128451_(LOOT_NBT_MAX);
        } else {
            max = min;
        }
        if (root != null && root.m_128441_(LOOT_NBT_CHANCE)) {
            chance = root.m_128451_(LOOT_NBT_CHANCE);
        } else {
            chance = 100;
        }
        // Durability min/max. Prefer the explicit DurMin/DurMax pair; the
        // legacy single-int "Durability" tag is read as both min and max.
        int durMin, durMax;
        // If only DurMin is present, DurMax falls back to it. If only DurMax is present, DurMin
        // becomes -1 (ignore) and the stored max is kept.
        if (root != null && (root.m_128441_(LOOT_NBT_DUR_MIN) || root.m_128441_(LOOT_NBT_DUR_MAX))) {
            durMin = root.m_128441_(LOOT_NBT_DUR_MIN) ? root.m_128451_(LOOT_NBT_DUR_MIN) : -1;
            durMax = root.m_128441_(LOOT_NBT_DUR_MAX) ? root.m_128451_(LOOT_NBT_DUR_MAX) : durMin;
        } else if (root != null && root.m_128441_(LOOT_NBT_DURABILITY)) {
            // Legacy: single int copied to both ends of the range.
            int d = root.m_128451_(LOOT_NBT_DURABILITY);
            durMin = d;
            durMax = d;
        } else {
            durMin = -1;
            durMax = -1;
        }
        // An unknown enchant name is caught and leaves KEEP in place. Legacy ON and BOTH become
        // RANDOM.
        LootEntry.EnchantMode enchant = LootEntry.EnchantMode.KEEP;
        if (root != null && root.m_128441_(LOOT_NBT_ENCHANT)) {
            String raw = root.m_128461_(LOOT_NBT_ENCHANT);
            // Legacy ON/BOTH states map to RANDOM.
            if ("ON".equals(raw) || "BOTH".equals(raw)) enchant = LootEntry.EnchantMode.RANDOM;
            else try { enchant = LootEntry.EnchantMode.valueOf(raw); } catch (IllegalArgumentException ignored) {}
        }
        return new LootEntry(itemTag, min, max, chance, durMin, durMax, enchant);
    }

    /** Inverse of {@link #stackToLootEntry}: build a 1-count display stack. */
    static net.minecraft.world.item.ItemStack lootEntryToStack(LootEntry e) {
        // Scrub the stored tag before deserializing so a stale editor name
        // can't ride into the editor.
        CompoundTag tag = e.itemTag();
        // A null or empty stored tag produces an empty stack and returns early, so tag is non-null
        // when OrigItem is written below.
        if (tag != null && !tag.m_128456_()) LootEntry.scrubEditorName(tag);
        net.minecraft.world.item.ItemStack stack = (tag == null || tag.m_128456_())
                ? net.minecraft.world.item.ItemStack.f_41583_
                : net.minecraft.world.item.ItemStack.m_41712_(tag);
        if (stack.m_41619_()) return net.minecraft.world.item.ItemStack.f_41583_;
        // The original is stored after ensureLootNbt and before applyLootHover. This keeps the
        // display name that applyLootHover sets out of OrigItem.
        ensureLootNbt(stack, e.min(), e.max(), e.chancePct(), e.durMinPct(), e.durMaxPct(), e.enchant());
        // Pristine original for later re-extraction, untouched by the
        // display name set below.
        stack.m_41698_(LOOT_NBT_ROOT).m_128365_(LOOT_NBT_ORIG, tag.m_6426_());
        applyLootHover(stack);
        return stack;
    }

    /**
     * Build a fresh display stack from the cursor item placed into the chest
     * editor. A cursor that already carries CncLoot settings (e.g. a display
     * stack moved from another chest) keeps its min/max/chance/durability/
     * enchant values; a plain item gets defaults. The pristine original is
     * stored under {@link #LOOT_NBT_ORIG}.
     */
    private static net.minecraft.world.item.ItemStack freshPlacementStack(net.minecraft.world.item.ItemStack cursor) {
        net.minecraft.world.item.ItemStack place = cursor.m_41777_();
        place.m_41764_(1);
        int min, max, chance, durMin, durMax;
        LootEntry.EnchantMode enchant;
        CompoundTag existing = place.m_41737_(LOOT_NBT_ROOT);
        if (existing != null) {
            min = existing.m_128441_(LOOT_NBT_MIN) ? existing.m_128451_(LOOT_NBT_MIN) : 1;
            max = existing.m_128441_(LOOT_NBT_MAX) ? existing.m_128451_(LOOT_NBT_MAX) : min;
            chance = existing.m_128441_(LOOT_NBT_CHANCE) ? existing.m_128451_(LOOT_NBT_CHANCE) : 100;
            int defaultDur = place.m_41763_() ? 100 : -1;
            if (existing.m_128441_(LOOT_NBT_DUR_MIN) || existing.m_128441_(LOOT_NBT_DUR_MAX)) {
                // For a missing DurMin this uses the item default (100 or -1). stackToLootEntry
                // uses -1 in the same case.
                durMin = existing.m_128441_(LOOT_NBT_DUR_MIN) ? existing.m_128451_(LOOT_NBT_DUR_MIN) : defaultDur;
                durMax = existing.m_128441_(LOOT_NBT_DUR_MAX) ? existing.m_128451_(LOOT_NBT_DUR_MAX) : durMin;
            } else if (existing.m_128441_(LOOT_NBT_DURABILITY)) {
                // Legacy single-int durability: fixed value for both ends.
                int d = existing.m_128451_(LOOT_NBT_DURABILITY);
                durMin = d; durMax = d;
            } else {
                durMin = defaultDur; durMax = defaultDur;
            }
            // Inherit the source's enchant mode (legacy ON/BOTH → RANDOM).
            enchant = LootEntry.EnchantMode.KEEP;
            if (existing.m_128441_(LOOT_NBT_ENCHANT)) {
                String raw = existing.m_128461_(LOOT_NBT_ENCHANT);
                if ("ON".equals(raw) || "BOTH".equals(raw)) enchant = LootEntry.EnchantMode.RANDOM;
                else try { enchant = LootEntry.EnchantMode.valueOf(raw); } catch (IllegalArgumentException ignored) {}
            }
        } else {
            min = 1; max = 1; chance = 100;
            int defaultDur = place.m_41763_() ? 100 : -1;
            durMin = defaultDur; durMax = defaultDur;
            enchant = LootEntry.EnchantMode.KEEP;
        }
        // Pristine item to roundtrip, without the editor tags, stored in the
        // CncLoot root so {@link #stackToLootEntry} later picks it via OrigItem.
        ItemStack orig = place.m_41777_();
        // Removes the editor root before the snapshot, so OrigItem never contains an older CncLoot
        // compound.
        if (orig.m_41783_() != null) orig.m_41749_(LOOT_NBT_ROOT);
        CompoundTag origTag = orig.m_41739_(new CompoundTag());
        LootEntry.scrubEditorName(origTag);
        // origTag is built from the cursor copy before ensureLootNbt rewrites the root, so the
        // stored original keeps none of the editor values.
        ensureLootNbt(place, min, max, chance, durMin, durMax, enchant);
        place.m_41698_(LOOT_NBT_ROOT).m_128365_(LOOT_NBT_ORIG, origTag);
        applyLootHover(place);
        return place;
    }

    /**
     * Extract the pristine original item from a chest-editor display
     * stack so a pickup puts a clean item on the cursor. Reads the
     * {@code OrigItem} sub-tag first; otherwise strips the editor's tags
     * from a clone.
     */
    private static ItemStack restoreOriginal(ItemStack displayed) {
        CompoundTag root = displayed.m_41737_(LOOT_NBT_ROOT);
        if (root != null && root.m_128425_(LOOT_NBT_ORIG, 10)) {
            CompoundTag origTag = root.m_128469_(LOOT_NBT_ORIG).m_6426_();
            // Never hand out an item still carrying an editor-made name.
            LootEntry.scrubEditorName(origTag);
            ItemStack orig = ItemStack.m_41712_(origTag);
            if (!orig.m_41619_()) return orig;
        }
        // No usable original: strip the editor tags from a copy instead.
        ItemStack copy = displayed.m_41777_();
        if (copy.m_41783_() != null) copy.m_41749_(LOOT_NBT_ROOT);
        CompoundTag rebuilt = copy.m_41739_(new CompoundTag());
        LootEntry.scrubEditorName(rebuilt);
        ItemStack out = ItemStack.m_41712_(rebuilt);
        // If the rebuilt tag does not give a usable item, the copy with its CncLoot root removed
        // is returned.
        return out.m_41619_() ? copy : out;
    }

    /** Ensure min/max/chance/durability/enchant NBT exists on the stack; drop
     *  legacy {@code Durability} so existing items don't carry both. */
    static void ensureLootNbt(ItemStack stack, int min, int max, int chance,
                              int durMin, int durMax, LootEntry.EnchantMode enchant) {
        CompoundTag root = stack.m_41698_(LOOT_NBT_ROOT);
        // Values are clamped on every write. For example, chance 150 becomes 100, durMin -5
        // becomes -1, and durMin 80 with durMax 50 stores 80 for both.
        root.m_128405_(LOOT_NBT_MIN, Math.max(1, min));
        root.m_128405_(LOOT_NBT_MAX, Math.max(min, max));
        root.m_128405_(LOOT_NBT_CHANCE, Math.max(0, Math.min(100, chance)));
        int dMin = Math.max(-1, Math.min(100, durMin));
        int dMax = Math.max(-1, Math.min(100, durMax));
        // The min <= max rule only applies when both ends are 0..100. durMin -1 with durMax 50 is
        // stored unchanged.
        if (dMin >= 0 && dMax >= 0 && dMax < dMin) dMax = dMin; // enforce min<=max
        root.m_128405_(LOOT_NBT_DUR_MIN, dMin);
        root.m_128405_(LOOT_NBT_DUR_MAX, dMax);
        // Removes the legacy Durability key so a stack never carries it together with DurMin and
        // DurMax.
        root.m_128473_(LOOT_NBT_DURABILITY);
        root.m_128359_(LOOT_NBT_ENCHANT, enchant.name());
    }

    /**
     * Re-render the loot item's hover label to reflect the current
     * Min/Max/Chance/Dur/Enchant values.
     */
    static void applyLootHover(ItemStack stack) {
        CompoundTag root = stack.m_41737_(LOOT_NBT_ROOT);
        if (root == null) return;
        int min = root.m_128451_(LOOT_NBT_MIN);
        int max = root.m_128451_(LOOT_NBT_MAX);
        int chance = root.m_128451_(LOOT_NBT_CHANCE);
        // DurMin falls back to legacy Durability and then to -1. DurMax falls back to DurMin.
        int durMin = root.m_128441_(LOOT_NBT_DUR_MIN) ? root.m_128451_(LOOT_NBT_DUR_MIN)
                     : root.m_128441_(LOOT_NBT_DURABILITY) ? root.m_128451_(LOOT_NBT_DURABILITY) : -1;
        int durMax = root.m_128441_(LOOT_NBT_DUR_MAX) ? root.m_128451_(LOOT_NBT_DUR_MAX) : durMin;
        String ench = root.m_128441_(LOOT_NBT_ENCHANT) ? root.m_128461_(LOOT_NBT_ENCHANT) : "BOTH";
        // The label is rebuilt from the item's base name, so an earlier custom name is replaced.
        Component base = stack.m_41720_().m_41466_().m_6881_().m_130940_(ChatFormatting.AQUA);
        String durStr;
        // If both ends are -1 no durability is shown. 50 and 50 display as ", dur 50%", and 20 and
        // 80 display as ", dur 20-80%".
        if (durMin < 0 && durMax < 0) durStr = "";
        else if (durMin == durMax) durStr = ", dur " + durMin + "%";
        else durStr = ", dur " + durMin + "-" + durMax + "%";
        Component sub = Component.m_237113_(" (" + min + "-" + max + ", " + chance + "%" + durStr + ", ench " + ench + ", right-click to edit)")
                .m_130940_(ChatFormatting.GRAY);
        stack.m_41714_(Component.m_237119_().m_7220_(base).m_7220_(sub));
    }

    /** Re-render the cell's hover label: `<EntityName> (Min-Max, N.N%)`.
     *  Works for both spawn eggs and CustomNPCs filled soulstones; the
     *  values are read from the {@code MellaVio} NBT. */
    private static void applyHover(ItemStack stack, int totalWeight) {
        int min = readInt(stack, NBT_MIN, 1);
        int max = readInt(stack, NBT_MAX, min);
        int weight = readInt(stack, NBT_WEIGHT, 1);
        Component name;
        if (stack.m_41720_() instanceof SpawnEggItem egg) {
            EntityType<?> type = egg.m_43228_(stack.m_41783_());
            if (type == null) return;
            name = type.m_20676_().m_6881_().m_130940_(ChatFormatting.AQUA);
        } else if (CnpcsIntegration.isFilledSoulstone(stack)) {
            CompoundTag entTag = CnpcsIntegration.extractEntityTag(stack);
            String id = entTag != null && entTag.m_128441_("id") ? entTag.m_128461_("id") : "?";
            name = Component.m_237113_("NPC: " + id).m_130940_(ChatFormatting.LIGHT_PURPLE);
        } else {
            return;
        }
        // Placement passes totalWeight 0, so a freshly placed cell shows ", w<weight>" until the
        // page is rendered again with the real total.
        String pct = totalWeight > 0
                ? String.format(", %.1f%%", 100.0 * weight / totalWeight)
                : ", w" + weight;
        Component sub = Component.m_237113_(" (" + min + "-" + max + pct + ", right-click to edit)")
                .m_130940_(ChatFormatting.GRAY);
        stack.m_41714_(Component.m_237119_().m_7220_(name).m_7220_(sub));
    }

    // ── Helpers ──

    private static ItemStack backButton() {
        ItemStack back = new ItemStack(Items.f_42402_);
        back.m_41714_(Component.m_237113_("← Back").m_130940_(ChatFormatting.YELLOW));
        return back;
    }

    /**
     * Colors are indexed by tier rank, and anything outside 0..5 is white.
     */
    private static ChatFormatting tierColor(int idx) {
        return switch (idx) {
            case 0 -> ChatFormatting.WHITE;
            case 1 -> ChatFormatting.GREEN;
            case 2 -> ChatFormatting.GOLD;
            case 3 -> ChatFormatting.YELLOW;
            case 4 -> ChatFormatting.RED;
            case 5 -> ChatFormatting.DARK_PURPLE;
            default -> ChatFormatting.WHITE;
        };
    }

    /**
     * List order must follow Tier rank 0..5, matching TIER_LABELS and tierColor, because all three
     * are indexed by the same row.
     */
    private static List<List<net.minecraft.world.item.ItemStack>> collectTierStacks(boolean mobs) {
        MellaVioConfig.Common c = MellaVioConfig.COMMON;
        if (mobs) {
            return List.of(
                    resolve(c.veryEasy.blocks.get()),
                    resolve(c.easy.blocks.get()),
                    resolve(c.medium.blocks.get()),
                    resolve(c.hard.blocks.get()),
                    resolve(c.veryHard.blocks.get()),
                    resolve(c.boss.blocks.get())
            );
        } else {
            return List.of(
                    resolve(c.chestVeryEasy.blocks.get()),
                    resolve(c.chestEasy.blocks.get()),
                    resolve(c.chestMedium.blocks.get()),
                    resolve(c.chestHard.blocks.get()),
                    resolve(c.chestVeryHard.blocks.get()),
                    resolve(c.chestBoss.blocks.get())
            );
        }
    }

    /**
     * Ids that cannot be parsed, unknown blocks and blocks without an item form are skipped, so
     * the result may be shorter than the config list or empty.
     */
    private static List<net.minecraft.world.item.ItemStack> resolve(List<? extends String> ids) {
        List<net.minecraft.world.item.ItemStack> out = new ArrayList<>();
        for (String s : ids) {
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.m_135820_(s);
            if (rl == null) continue;
            Block b = ForgeRegistries.BLOCKS.getValue(rl);
            if (b == null || b == Blocks.f_50016_) continue;
            net.minecraft.world.item.Item item = b.m_5456_();
            if (item == Items.f_41852_) continue; // block has no item form
            out.add(new ItemStack(item));
        }
        return out;
    }

    // ── World-boss panels (global menu only) ──

    private WorldBoss currentWorldBoss() {
        return DungeonsSavedData.get(playerInv.f_35978_.m_20194_()).worldBoss();
    }

    /** Entry point: a title with the runnable flag plus two sub-menu
     *  buttons (pool, configs). Back returns to the index menu. */
    private void renderWorldBossMain() {
        WorldBoss boss = currentWorldBoss();
        ItemStack title = new ItemStack(Items.f_42104_);
        title.m_41714_(Component.m_237113_("World Boss"
                + (boss.isRunnable() ? " [runnable]" : " [paused]"))
                .m_130940_(boss.isRunnable() ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        display.m_6836_(13, title);

        ItemStack pool = new ItemStack(Items.f_42679_);
        pool.m_41714_(Component.m_237113_("Bosses (" + boss.bosses().size() + ")")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        display.m_6836_(WB_MAIN_POOL, pool);

        ItemStack cfg = new ItemStack(Items.f_42516_);
        cfg.m_41714_(Component.m_237113_("Configs").m_130940_(ChatFormatting.AQUA));
        display.m_6836_(WB_MAIN_CONFIG, cfg);

        display.m_6836_(SLOT_BACK, backButton());
    }

    private void handleWorldBossMainClick(int slotId) {
        if (slotId == SLOT_BACK) { page = Page.MAIN; renderPage(); return; }
        if (slotId == WB_MAIN_CONFIG) { page = Page.WORLD_BOSS_CONFIG; renderPage(); return; }
        // Opening the pool starts at page 0 because currentPage is shared with the MOBS and LOOT
        // pages.
        if (slotId == WB_MAIN_POOL) { page = Page.WORLD_BOSS_POOL; currentPage = 0; renderPage(); return; }
    }

    /** Config sub-menu with one paper per tunable: bbox corners, dim mode,
     *  dim list, numbers. Numeric rows open an anvil; the dim list opens
     *  its own page. */
    private void renderWorldBossConfig() {
        WorldBoss boss = currentWorldBoss();

        // Header paper.
        ItemStack title = new ItemStack(Items.f_42516_);
        title.m_41714_(Component.m_237113_("World Boss Configs")
                .m_130940_(ChatFormatting.AQUA));
        display.m_6836_(4, title);

        // Row 1: bounding-box corners.
        BlockPos lo = boss.bboxLo();
        BlockPos hi = boss.bboxHi();
        // A missing corner shows "0".
        display.m_6836_(WB_CFG_BBOX_X1, wbConfigPaper("X1", lo == null ? "0" : String.valueOf(lo.m_123341_()), "Click to edit (integer)"));
        display.m_6836_(WB_CFG_BBOX_Y1, wbConfigPaper("Y1", lo == null ? "0" : String.valueOf(lo.m_123342_()), "Click to edit (integer)"));
        display.m_6836_(WB_CFG_BBOX_Z1, wbConfigPaper("Z1", lo == null ? "0" : String.valueOf(lo.m_123343_()), "Click to edit (integer)"));
        display.m_6836_(WB_CFG_BBOX_X2, wbConfigPaper("X2", hi == null ? "0" : String.valueOf(hi.m_123341_()), "Click to edit (integer)"));
        display.m_6836_(WB_CFG_BBOX_Y2, wbConfigPaper("Y2", hi == null ? "0" : String.valueOf(hi.m_123342_()), "Click to edit (integer)"));
        display.m_6836_(WB_CFG_BBOX_Z2, wbConfigPaper("Z2", hi == null ? "0" : String.valueOf(hi.m_123343_()), "Click to edit (integer)"));

        // Row 2: dim mode + dimensions.
        display.m_6836_(WB_CFG_DIM_MODE, wbConfigPaper("Dim Mode", boss.dimMode().name(), "Click to toggle WHITELIST/BLACKLIST"));
        display.m_6836_(WB_CFG_DIMS, wbConfigPaper("Dimensions (" + boss.dims().size() + ")",
                String.join(",", boss.dims()), "Click to edit dimension list"));

        // Numeric tunables.
        display.m_6836_(WB_CFG_MAX_ACTIVE, wbConfigPaper("Max Active", String.valueOf(boss.maxActive()), "Click to edit (integer >= 0)"));
        display.m_6836_(WB_CFG_DESPAWN, wbConfigPaper("Despawn Seconds", String.valueOf(boss.despawnSeconds()), "Click to edit (0 = never despawn)"));
        display.m_6836_(WB_CFG_CHANCE, wbConfigPaper("Chance %/min", String.valueOf(boss.chancePerMinute()), "Click to edit (0..100)"));

        display.m_6836_(SLOT_BACK, backButton());
    }

    private static ItemStack wbConfigPaper(String label, String value, String hint) {
        ItemStack p = new ItemStack(Items.f_42516_);
        p.m_41714_(Component.m_237113_(label + " = " + value).m_130940_(ChatFormatting.AQUA));
        net.minecraft.nbt.CompoundTag dt = p.m_41698_("display");
        net.minecraft.nbt.ListTag lore = new net.minecraft.nbt.ListTag();
        lore.add(net.minecraft.nbt.StringTag.m_129297_(
                Component.Serializer.m_130703_(Component.m_237113_(hint)
                        .m_130940_(ChatFormatting.YELLOW))));
        dt.m_128365_("Lore", lore);
        return p;
    }

    private void handleWorldBossConfigClick(int slotId) {
        if (slotId == SLOT_BACK) { page = Page.WORLD_BOSS_MAIN; renderPage(); return; }
        WorldBoss boss = currentWorldBoss();
        if (slotId == WB_CFG_DIM_MODE) {
            // Toggle-in-place like the boolean GlobalConfig buttons.
            boss.setDimMode(boss.dimMode() == WorldBoss.DimMode.WHITELIST
                    ? WorldBoss.DimMode.BLACKLIST : WorldBoss.DimMode.WHITELIST);
            // Flips between the two modes in place, flags the data for saving and repaints, with
            // no anvil.
            DungeonsSavedData.get(playerInv.f_35978_.m_20194_()).markWorldBossDirty();
            renderPage();
            return;
        }
        if (slotId == WB_CFG_DIMS) { page = Page.WORLD_BOSS_DIMS; renderPage(); return; }
        // Numeric rows open the world-boss anvil for their field.
        WorldBossAnvilMenu.Field f = switch (slotId) {
            case WB_CFG_BBOX_X1 -> WorldBossAnvilMenu.Field.BBOX_X1;
            case WB_CFG_BBOX_Y1 -> WorldBossAnvilMenu.Field.BBOX_Y1;
            case WB_CFG_BBOX_Z1 -> WorldBossAnvilMenu.Field.BBOX_Z1;
            case WB_CFG_BBOX_X2 -> WorldBossAnvilMenu.Field.BBOX_X2;
            case WB_CFG_BBOX_Y2 -> WorldBossAnvilMenu.Field.BBOX_Y2;
            case WB_CFG_BBOX_Z2 -> WorldBossAnvilMenu.Field.BBOX_Z2;
            case WB_CFG_MAX_ACTIVE -> WorldBossAnvilMenu.Field.MAX_ACTIVE;
            case WB_CFG_DESPAWN -> WorldBossAnvilMenu.Field.DESPAWN_SECONDS;
            case WB_CFG_CHANCE -> WorldBossAnvilMenu.Field.CHANCE_PER_MIN;
            default -> null;
        };
        // Pool index -1 means a config field, not a pool entry.
        if (f != null) openWorldBossAnvil(f, -1);
    }

    private void openWorldBossAnvil(WorldBossAnvilMenu.Field field, int poolIndex) {
        if (!(playerInv.f_35978_ instanceof ServerPlayer sp)) return;
        WorldBossAnvilMenu.Field capturedField = field;
        int capturedIndex = poolIndex;
        sp.m_5893_(new net.minecraft.world.SimpleMenuProvider(
                (id, inv, p) -> new WorldBossAnvilMenu(id, inv, capturedField, capturedIndex),
                net.minecraft.network.chat.Component.m_237113_(field.name())));
    }

    /** Dimensions sub-menu — list every currently-loaded dim (plus any
     *  stored dims not currently loaded) with its allowed/blocked state.
     *  Click toggles add/remove. */
    private void renderWorldBossDims() {
        WorldBoss boss = currentWorldBoss();
        var server = playerInv.f_35978_.m_20194_();
        // Without a server the method returns, leaving the cleared page empty.
        if (server == null) return;
        List<String> loaded = new ArrayList<>();
        for (net.minecraft.server.level.ServerLevel lvl : server.m_129785_()) {
            loaded.add(lvl.m_46472_().m_135782_().toString());
        }
        // Union loaded + stored so stored entries that aren't loaded still show.
        java.util.LinkedHashSet<String> ordered = new java.util.LinkedHashSet<>(loaded);
        for (String d : boss.dims()) ordered.add(d);
        int slot = 0;
        for (String dim : ordered) {
            if (slot >= WB_DIMS_SLOTS) break;
            boolean in = boss.dims().contains(dim);
            ItemStack icon = new ItemStack(in ? Items.f_42540_ : Items.f_42490_);
            // An id in the list is allowed under WHITELIST and blocked under BLACKLIST. An id not
            // in the list is excluded under WHITELIST and allowed under BLACKLIST.
            String state = in
                    ? (boss.dimMode() == WorldBoss.DimMode.WHITELIST ? " [allowed]" : " [blocked]")
                    : (boss.dimMode() == WorldBoss.DimMode.WHITELIST ? " [excluded]" : " [allowed]");
            icon.m_41714_(Component.m_237113_(dim + state)
                    .m_130940_(in ? ChatFormatting.GREEN : ChatFormatting.GRAY));
            // Lore: click hint.
            net.minecraft.nbt.CompoundTag dt = icon.m_41698_("display");
            net.minecraft.nbt.ListTag lore = new net.minecraft.nbt.ListTag();
            lore.add(net.minecraft.nbt.StringTag.m_129297_(
                    Component.Serializer.m_130703_(Component.m_237113_("Click to toggle in/out of the list")
                            .m_130940_(ChatFormatting.YELLOW))));
            dt.m_128365_("Lore", lore);
            display.m_6836_(slot++, icon);
        }
        ItemStack title = new ItemStack(Items.f_42522_);
        title.m_41714_(Component.m_237113_("Dimensions — mode " + boss.dimMode().name())
                .m_130940_(ChatFormatting.AQUA));
        display.m_6836_(49, title);
        display.m_6836_(SLOT_BACK, backButton());
    }

    private void handleWorldBossDimsClick(int slotId) {
        if (slotId == SLOT_BACK) { page = Page.WORLD_BOSS_CONFIG; renderPage(); return; }
        // Only pool or dimension content slots 0..44 respond. The title slot does nothing.
        if (slotId < 0 || slotId >= WB_DIMS_SLOTS) return;
        WorldBoss boss = currentWorldBoss();
        // Read the dim identifier from the display name (text before the
        // first space), since the set of loaded dims can change.
        net.minecraft.world.item.ItemStack icon = display.m_8020_(slotId);
        if (icon.m_41619_()) return;
        String label = icon.m_41786_().getString();
        int spaceIdx = label.indexOf(' ');
        // The dimension id is the label text before the first space, for example
        // "minecraft:overworld [allowed]". A label with no space is used whole.
        String dim = spaceIdx > 0 ? label.substring(0, spaceIdx) : label;
        // boss.dims() is edited directly, and markWorldBossDirty follows every such edit.
        if (boss.dims().contains(dim)) boss.dims().remove(dim);
        else boss.dims().add(dim);
        DungeonsSavedData.get(playerInv.f_35978_.m_20194_()).markWorldBossDirty();
        renderPage();
    }

    /** Flat pool view — bosses sit one-per-slot. Drop a spawn egg or
     *  soulstone into any slot to add; right-click to set weight. */
    private void renderWorldBossPool() {
        WorldBoss boss = currentWorldBoss();
        int totalWeight = 0;
        for (MobEntry e : boss.bosses()) totalWeight += Math.max(1, e.weight());
        for (int i = 0; i < WB_POOL_SLOTS; i++) {
            if (i < boss.bosses().size()) {
                display.m_6836_(i, entryToStack(boss.bosses().get(i), totalWeight));
            } else {
                display.m_6836_(i, ItemStack.f_41583_);
            }
        }
        ItemStack title = new ItemStack(Items.f_42679_);
        title.m_41714_(Component.m_237113_("Bosses — drop spawn eggs / soulstones; right-click to set weight")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        display.m_6836_(49, title);
        display.m_6836_(SLOT_BACK, backButton());
    }

    private void handleWorldBossPoolClick(int slotId, int button, ClickType clickType) {
        if (slotId == SLOT_BACK) { page = Page.WORLD_BOSS_MAIN; renderPage(); return; }
        if (slotId < 0 || slotId >= WB_POOL_SLOTS) return;
        if (clickType != ClickType.PICKUP) return;
        WorldBoss boss = currentWorldBoss();
        ItemStack current = display.m_8020_(slotId).m_41777_();
        ItemStack cursor = m_142621_();
        if (button == 1) {
            // Right-click: open the number anvil for weight, only when the
            // cell actually holds a supported mob.
            if (isAcceptableMobItem(current)) {
                // wbPoolEntryIndex is set here, but the anvil receives slotId directly. This works
                // because the pool display has no gaps, so slot and list index match.
                wbPoolEntryIndex = slotId;
                openWorldBossAnvil(WorldBossAnvilMenu.Field.POOL_WEIGHT, slotId);
            }
            return;
        }
        if (cursor.m_41619_()) {
            if (current.m_41619_()) return;
            m_142503_(current);
            display.m_6836_(slotId, ItemStack.f_41583_);
        } else {
            // Only spawn eggs or filled soulstones can be dropped. Any other cursor item is
            // ignored.
            if (!isAcceptableMobItem(cursor)) return;
            ItemStack place = cursor.m_41777_();
            place.m_41764_(1);
            // Preserve any existing Weight; otherwise default to 1.
            CompoundTag existing = place.m_41737_(NBT_ROOT);
            int weight = (existing != null && existing.m_128441_(NBT_WEIGHT))
                    ? Math.max(1, existing.m_128451_(NBT_WEIGHT)) : 1;
            // Pool entries always store min and max as 1. Only the weight survives from the
            // dropped item.
            ensureNbt(place, 1, 1, weight);
            applyHover(place, 0);
            if (current.m_41619_()) {
                ItemStack rem = cursor.m_41777_();
                rem.m_41774_(1);
                m_142503_(rem.m_41619_() ? ItemStack.f_41583_ : rem);
            } else {
                if (cursor.m_41613_() != 1) return;
                m_142503_(current);
            }
            display.m_6836_(slotId, place);
        }
        // The pool is rebuilt in slot order with gaps removed. An egg dropped into slot 10 while 3
        // bosses exist becomes index 3 and shows in slot 3 once repainted.
        syncWorldBossPoolFromDisplay(boss);
        renderPage();
    }

    /** Rebuild the pool list from the 0..WB_POOL_SLOTS display cells in
     *  slot order, skipping empty or unsupported cells. */
    private void syncWorldBossPoolFromDisplay(WorldBoss boss) {
        List<MobEntry> rebuilt = new ArrayList<>();
        for (int i = 0; i < WB_POOL_SLOTS; i++) {
            MobEntry e = stackToEntry(display.m_8020_(i));
            if (e != null) rebuilt.add(e);
        }
        // The full list is built before clearing, so a failing stackToEntry call cannot leave the
        // pool half-cleared.
        boss.bosses().clear();
        boss.bosses().addAll(rebuilt);
        DungeonsSavedData.get(playerInv.f_35978_.m_20194_()).markWorldBossDirty();
    }
}
