package com.mellavio.loot;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;
import com.mellavio.core.Difficulty;
import com.mellavio.core.Tier;
import com.mellavio.host.DungeonMarkerScan;
import com.mellavio.storage.DungeonLootOverrides;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.LootChest;
import com.mellavio.storage.LootEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Places generator-emitted chest markers as real chests,
 * assigning loot based on each marker's tier.
 *
 * <p>Per marker:
 *
 * <ol>
 *   <li>Use the dungeon's runtime loot overrides when present, otherwise pick
 *       a random loot table from the tier's config list.</li>
 *   <li>Resolve a chest block (random per position when the config has multiple
 *       entries) and a facing (random when {@code chestFacing = "random"}).</li>
 *   <li>Set the block at the marker's position with the chest block state.</li>
 *   <li>Fill the chest's contents directly into the container.</li>
 * </ol>
 */
public final class ChestPopulator {

    private ChestPopulator() {}

    /**
     * Shared by every call and not seeded from the world, so rolls differ between runs.
     */
    private static final Random RNG = new Random();

    /** Used when {@code chestFacing = "random"} — picks one of the four
     *  horizontal directions per marker. */
    private static final Direction[] HORIZONTAL = {
            Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST
    };

    /**
     * Place a chest for each marker.
     *
     * @param difficulty   shifts each marker's effective loot tier. Markers
     *     whose shifted tier is null are replaced by air.
     * @param dungeonName  dungeon name used to look up runtime loot overrides.
     *     Pass {@code null} to use only the config loot tables.
     */
    public static void populate(ServerLevel level, List<DungeonMarkerScan.TieredMarker> markers,
                                @Nullable String dungeonName, Difficulty difficulty) {
        MellaVioConfig.Common cfg = MellaVioConfig.COMMON;
        // Built once per call and reused for every marker.
        Map<Tier, MellaVioConfig.TierChests> bundles = bundles(cfg);

        Direction defaultFacing = parseFacing(cfg.chestFacing.get());
        List<Block> chestBlocks = resolveChestBlocks(cfg.chestBlocks.get());

        // Grab the dungeon's saved-data record once per populate() call.
        DungeonLootOverrides overrides = dungeonName != null
                && level.m_7654_() != null
                ? DungeonsSavedData.get(level.m_7654_()).peekLootOverrides(dungeonName)
                : null;

        int filled = 0;
        int culled = 0;
        for (DungeonMarkerScan.TieredMarker m : markers) {
            BlockPos pos = m.pos();
            Tier tier = m.tier();

            // BOSS markers always stay BOSS. Other tiers are shifted by the
            // difficulty, and a shift landing on BOSS is clamped to VERY_HARD.
            Tier effectiveTier;
            // BOSS is never shifted, so BOSS markers can never be culled.
            if (tier == Tier.BOSS) {
                effectiveTier = tier;
            } else {
                Tier shifted = tier.shift(difficulty.tierShift);
                // A null shift result passes through here unchanged and is culled below.
                effectiveTier = (shifted == Tier.BOSS) ? Tier.VERY_HARD : shifted;
            }
            if (effectiveTier == null) {
                // Culled by difficulty: remove the marker block.
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                culled++;
                continue;
            }

            // Prefer runtime overrides; falls through to config loot tables
            // when the dungeon has no usable overrides for this tier.
            List<LootChest> over = overrides != null ? overrides.get(effectiveTier) : null;
            // A false return only skips the filled count. A missing bundle leaves the marker block
            // untouched, while empty or invalid table lists replace it with air.
            if (placeChest(level, pos, effectiveTier, bundles.get(effectiveTier),
                    defaultFacing, chestBlocks, over)) {
                filled++;
            }
        }
        MellaVio.LOGGER.info("ChestPopulator: {} marker(s), {} chest(s) placed ({} culled by difficulty {}){}",
                markers.size(), filled, culled, difficulty,
                overrides != null ? " [overrides]" : "");
    }

    private static Map<Tier, MellaVioConfig.TierChests> bundles(MellaVioConfig.Common cfg) {
        Map<Tier, MellaVioConfig.TierChests> m = new EnumMap<>(Tier.class);
        m.put(Tier.VERY_EASY, cfg.chestVeryEasy);
        m.put(Tier.EASY,      cfg.chestEasy);
        m.put(Tier.MEDIUM,    cfg.chestMedium);
        m.put(Tier.HARD,      cfg.chestHard);
        m.put(Tier.VERY_HARD, cfg.chestVeryHard);
        m.put(Tier.BOSS,      cfg.chestBoss);
        return m;
    }

    private static boolean placeChest(ServerLevel level, BlockPos pos, Tier tier,
                                      @Nullable MellaVioConfig.TierChests bundle,
                                      Direction defaultFacing,
                                      List<Block> chestBlocks,
                                      @Nullable List<LootChest> overrides) {
        // Source of truth: runtime overrides when present, otherwise the
        // config loot tables.
        LootChest pickedChest = pickChest(overrides);
        // A picked override chest with no entries falls back to the config tables. Because the
        // pick is weighted, a tier can mix override and config chests across markers.
        boolean hasOverrides = pickedChest != null && !pickedChest.entries().isEmpty();

        ResourceLocation tableId = null;
        if (!hasOverrides) {
            if (bundle == null) return false;
            List<? extends String> tables = bundle.lootTables.get();
            if (tables.isEmpty()) {
                MellaVio.LOGGER.warn("ChestPopulator: no loot tables for tier {} (marker at {})", tier, pos.m_123344_());
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                return false;
            }
            // Tables are picked uniformly, so listing one twice doubles its share.
            String pick = tables.get(RNG.nextInt(tables.size()));
            tableId = ResourceLocation.m_135820_(pick);
            if (tableId == null) {
                MellaVio.LOGGER.warn("ChestPopulator[{}]: invalid loot table id '{}'", tier, pick);
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                return false;
            }
        }

        // A null default facing means random, re-rolled for each marker.
        Direction facing = defaultFacing != null
                ? defaultFacing
                : HORIZONTAL[RNG.nextInt(HORIZONTAL.length)];
        // Never empty, because resolveChestBlocks always adds a fallback.
        Block chestBlock = chestBlocks.get(RNG.nextInt(chestBlocks.size()));

        BlockState chestState = chestBlock.m_49966_();
        // Only blocks that have this property get a facing, so a configured block without one is
        // placed in its default state.
        if (chestState.m_61138_(ChestBlock.f_51478_)) {
            chestState = chestState.m_61124_(ChestBlock.f_51478_, facing);
        }
        level.m_7731_(pos, chestState, 3);

        // Read after the block is set, since the container only exists once the chest is placed.
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof RandomizableContainerBlockEntity rc)) {
            MellaVio.LOGGER.warn("ChestPopulator: placed chest at {} but block entity missing or not a container", pos.m_123344_());
            return false;
        }

        if (hasOverrides) {
            return fillFromOverrides(level, rc, pickedChest.entries());
        }
        return rollLootInto(level, pos, rc, tableId, tier);
    }

    /** Pick one chest from a weighted set. Returns null when the list is null or empty. */
    @Nullable
    private static LootChest pickChest(@Nullable List<LootChest> chests) {
        if (chests == null || chests.isEmpty()) return null;
        int total = 0;
        // Weights below 1 count as 1, so every chest stays pickable. With weights 0 and 3 the
        // total is 4: roll 0 picks the first chest, rolls 1 to 3 pick the second.
        for (LootChest c : chests) total += Math.max(1, c.weight());
        // Only reachable if the summed weights overflow int, which turns off overrides for this
        // marker.
        if (total <= 0) return null;
        int roll = RNG.nextInt(total);
        int acc = 0;
        for (LootChest c : chests) {
            acc += Math.max(1, c.weight());
            if (roll < acc) return c;
        }
        // The loop always returns first, because acc reaches total and roll is below total.
        return chests.get(chests.size() - 1);
    }

    /** Vanilla loot-table roll path. Writes directly to the container. */
    private static boolean rollLootInto(ServerLevel level, BlockPos pos,
                                        RandomizableContainerBlockEntity rc,
                                        ResourceLocation tableId, Tier tier) {
        LootTable table = level.m_7654_().m_278653_().m_278676_(tableId);
        // The log treats this constant as an unregistered id. The chest stays placed but empty.
        if (table == LootTable.f_79105_) {
            MellaVio.LOGGER.warn("ChestPopulator[{}]: unknown loot table '{}'", tier, tableId);
            return false;
        }
        LootParams.Builder builder = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos));
        LootParams params = builder.m_287235_(LootContextParamSets.f_81411_);
        // The vanilla path draws from the level's random, while overrides use the class-wide RNG.
        table.m_287188_(rc, params, level.m_213780_().m_188505_());
        rc.m_6596_(); // Container.setChanged → markDirty
        return true;
    }

    /** Roll the overrides directly into the container. Each entry passes a
     *  chance roll, then its rolled count is placed one item at a time. */
    private static boolean fillFromOverrides(ServerLevel level,
                                             RandomizableContainerBlockEntity rc,
                                             List<LootEntry> entries) {
        Container c = rc;
        int placedCount = 0;
        for (LootEntry e : entries) {
            if (e.chancePct() <= 0) continue;
            // chancePct is a percentage. nextInt(100) yields 0 to 99, so a chance of 30 passes 30
            // times in 100 and 100 or more always passes.
            if (RNG.nextInt(100) >= e.chancePct()) continue;
            // The count range is min..max inclusive, e.g. min 2, max 5 gives 2 to 5. A max at or
            // below min gives exactly min.
            int count = e.min() + (e.max() > e.min()
                    ? RNG.nextInt(e.max() - e.min() + 1)
                    : 0);
            // A negative or zero rolled count skips the entry without placing anything.
            if (count < 1) continue;
            // Place one item at a time so items scatter across slots;
            // stops when the stack can't be built or no slot is left.
            int remaining = count;
            while (remaining > 0) {
                // A fresh stack is built per item, so random enchantments and durability are
                // rolled again for each copy. Copies that differ then end up in separate slots.
                ItemStack one = buildStack(level, e, 1);
                if (one.m_41619_()) break;
                if (placeOneWithBias(c, one)) {
                    remaining--;
                    placedCount++;
                } else break;
            }
        }
        rc.m_6596_();
        if (placedCount == 0) {
            MellaVio.LOGGER.debug("ChestPopulator: override path placed 0 items (all entries failed chance roll or had no slot)");
        }
        // Returns true even when nothing was placed, so the chest still counts as filled.
        return true;
    }

    /** Build a stack from a loot entry's captured item NBT. Returns the
     *  empty stack when the entry has no item tag. */
    private static ItemStack buildStack(ServerLevel level, LootEntry e, int count) {
        CompoundTag itemTag = e.itemTag();
        if (itemTag != null && !itemTag.m_128456_()) {
            CompoundTag work = itemTag.m_6426_();
            LootEntry.scrubEditorName(work);
            ItemStack stack = ItemStack.m_41712_(work);
            if (stack.m_41619_()) return stack;
            // Strip the "CncLoot" tag entry from the placed stack.
            if (stack.m_41783_() != null) {
                stack.m_41749_("CncLoot");
            }
            // Capped at the item's max stack size; callers here always ask for 1.
            stack.m_41764_(Math.min(count, stack.m_41741_()));
            // Enchant policy from the editor wins over whatever the original
            // stack carried.
            switch (e.enchant()) {
                case OFF -> {
                    stack.m_41749_("Enchantments");
                    stack.m_41749_("StoredEnchantments");
                }
                case RANDOM -> {
                    applyRandomEnchants(stack);
                    // A plain book can't use stored enchantments, so one that got some becomes an
                    // enchanted book.
                    if (stack.m_150930_(Items.f_42517_) && stack.m_41783_() != null
                            && stack.m_41783_().m_128441_("StoredEnchantments")) {
                        CompoundTag book = stack.m_41739_(new CompoundTag());
                        book.m_128359_("id", "minecraft:enchanted_book");
                        stack = ItemStack.m_41712_(book);
                    }
                }
                default -> { /* leave as-is */ }
            }
            // Durability roll — only for damageable items. Rolls a random %
            // between min and max, then sets the damage so the remaining
            // durability equals that fraction.
            if (stack.m_41763_()) {
                int durMin = e.durMinPct();
                int durMax = e.durMaxPct();
                if (durMin >= 0) {
                    int lo = Math.max(0, Math.min(100, durMin));
                    // A negative durMax means a fixed percentage at durMin. A durMax below durMin
                    // is raised to durMin. Both ends are clamped to 0..100.
                    int hi = Math.max(lo, Math.min(100, durMax < 0 ? lo : durMax));
                    int rolledPct = lo + (hi > lo ? RNG.nextInt(hi - lo + 1) : 0);
                    int max = stack.m_41776_();
                    // remainingDurability scaled by pct; damage = max - remaining.
                    int remaining = Math.max(1, (max * rolledPct) / 100);
                    stack.m_41721_(max - remaining);
                } else {
                    // Negative min: ship the item undamaged.
                    stack.m_41721_(0);
                }
            }
            return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Applies up to 3 random enchantments suitable for this stack. Books get
     * them as stored enchantments; everything else gets them directly. For
     * non-book items the candidates are filtered by
     * {@link Enchantment#canEnchant(ItemStack)}.
     */
    private static void applyRandomEnchants(ItemStack stack) {
        // Always clear any pre-existing authored enchantments first.
        stack.m_41749_("Enchantments");
        stack.m_41749_("StoredEnchantments");

        boolean isBook = stack.m_150930_(Items.f_42517_)
                || stack.m_41720_() instanceof EnchantedBookItem;

        List<Enchantment> applicable = new ArrayList<>();
        for (Enchantment ench : ForgeRegistries.ENCHANTMENTS) {
            if (ench == null) continue;
            if (isBook) {
                // Books accept every registered enchantment, including ones no item could carry
                // together.
                applicable.add(ench);
            } else if (ench.m_6081_(stack)) {
                applicable.add(ench);
            }
        }
        if (applicable.isEmpty()) return;

        Collections.shuffle(applicable, RNG);
        // Up to 3 attempts over the shuffled list; incompatible pairs are
        // skipped without using up an attempt.
        List<Enchantment> picked = new ArrayList<>(3);
        // Attempts skipped by the 25 % roll use up an attempt; conflicts give theirs back. So at
        // most three compatible candidates are considered, and zero may be picked.
        int attempts = 0;
        for (Enchantment ench : applicable) {
            if (attempts >= 3) break;
            attempts++;
            // 75% chance to include this enchant in the roll set.
            if (RNG.nextInt(4) == 0) continue;
            boolean conflict = false;
            for (Enchantment p : picked) {
                // Compatibility is checked both ways, so either enchantment can veto the pair.
                if (!ench.m_44695_(p) || !p.m_44695_(ench)) {
                    conflict = true; break;
                }
            }
            if (conflict) { attempts--; continue; }
            picked.add(ench);
        }

        for (Enchantment ench : picked) {
            int lo = ench.m_44702_();
            int hi = Math.max(lo, ench.m_6586_());
            // The level is uniform between the enchantment's min and max; a max below min is
            // treated as min.
            int level = lo + RNG.nextInt(hi - lo + 1);
            if (isBook) {
                EnchantedBookItem.m_41153_(stack,
                        new EnchantmentInstance(ench, level));
            } else {
                stack.m_41663_(ench, level);
            }
        }
    }

    /** Place a single item into a random slot. Partial stacks that can take
     *  the item are weighted 2× compared to empty slots. */
    private static boolean placeOneWithBias(Container c, ItemStack stack) {
        int size = c.m_6643_();
        List<Integer> stackTargets = new ArrayList<>();
        List<Integer> emptyTargets = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ItemStack at = c.m_8020_(i);
            if (at.m_41619_()) {
                emptyTargets.add(i);
            } else if (canMerge(at, stack) && at.m_41613_() < at.m_41741_()) {
                stackTargets.add(i);
            }
        }
        // Partial stacks count twice. With 2 partial and 3 empty slots the total is 7: rolls 0 to
        // 3 go to partial slot roll/2, and rolls 4 to 6 go to an empty slot.
        int total = stackTargets.size() * 2 + emptyTargets.size();
        if (total == 0) return false;
        int roll = RNG.nextInt(total);
        if (roll < stackTargets.size() * 2) {
            int slot = stackTargets.get(roll / 2);
            // Merging only grows the existing stack by one; the passed stack itself is not stored.
            c.m_8020_(slot).m_41769_(1);
        } else {
            int slot = emptyTargets.get(roll - stackTargets.size() * 2);
            c.m_6836_(slot, stack);
        }
        return true;
    }

    private static boolean canMerge(ItemStack a, ItemStack b) {
        return ItemStack.m_150942_(a, b);
    }

    /** Resolve config-string block ids to {@link Block} instances. Invalid
     *  ids are skipped with a warning, unknown ids silently; falls back to
     *  the vanilla chest when nothing resolves. */
    private static List<Block> resolveChestBlocks(List<? extends String> ids) {
        List<Block> out = new ArrayList<>(ids.size());
        for (String s : ids) {
            ResourceLocation rl = ResourceLocation.m_135820_(s);
            if (rl == null) {
                MellaVio.LOGGER.warn("ChestPopulator: invalid chest block id '{}'", s);
                continue;
            }
            Block b = ForgeRegistries.BLOCKS.getValue(rl);
            // Ids that resolve to nothing or to air are dropped without a warning.
            if (b == null || b == Blocks.f_50016_) continue;
            out.add(b);
        }
        if (out.isEmpty()) {
            MellaVio.LOGGER.info("ChestPopulator: no configured chest blocks resolved; falling back to minecraft:chest");
            out.add(Blocks.f_50087_);
        }
        return out;
    }

    /** Parse {@code chestFacing} config string. Returns null when the value
     *  is {@code "random"} so the caller can pick per-marker. Unknown values
     *  log a warning and fall back to NORTH. */
    @Nullable
    private static Direction parseFacing(String s) {
        // A missing value falls back to NORTH without a warning.
        if (s == null) return Direction.NORTH;
        // Trimmed and lower-cased, so " Random " and "East" are both accepted.
        String v = s.trim().toLowerCase(Locale.ROOT);
        if (v.equals("random")) return null;
        return switch (v) {
            case "north" -> Direction.NORTH;
            case "south" -> Direction.SOUTH;
            case "east"  -> Direction.EAST;
            case "west"  -> Direction.WEST;
            default -> {
                MellaVio.LOGGER.warn("ChestPopulator: unknown facing '{}'; using north", s);
                yield Direction.NORTH;
            }
        };
    }
}
