/*
 * Maps marker blocks in a dungeon to tiers and marker roles, using block id lists from the common
 * config together with fixed colour tables. The colour tables are filled once at class load, while
 * the config-driven sets stay empty until rebuildFromConfig runs, either when called directly or
 * from the first lookup after MellaVioConfig.SPEC reports it is loaded. Every public query calls
 * ensureResolved first, so callers need no set-up order. forDungeonBlock turns one block into a
 * Marker, and the is* and *Blocks methods answer membership in a single role.
 */
package com.mellavio.core;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Marker palette. The marker block ids come from the common config — see
 * {@code com.mellavio.config.MellaVioConfig}. This class resolves those
 * lists into {@link Block} sets, either through {@link #rebuildFromConfig()} or
 * lazily on the first lookup once the config is loaded.
 */
public final class MarkerPalette {

    // Fixed wool/terracotta/concrete colour maps. The config only decides which
    // blocks act as markers, not which colour means which tier.
    private static final Map<DyeColor, Tier> TIER_BY_COLOR = new EnumMap<>(DyeColor.class);
    /**
     * These three colour maps are keyed by Block and never change after the static block, so they
     * work even before the config loads.
     */
    private static final Map<Block,    DyeColor>   WOOL        = new HashMap<>();
    private static final Map<Block,    DyeColor>   TERRACOTTA  = new HashMap<>();
    private static final Map<Block,    DyeColor>   CONCRETE    = new HashMap<>();
    /**
     * These role sets are cleared and refilled in place by rebuildFromConfig, so a reference
     * handed out earlier keeps showing the current contents.
     */
    private static final Set<Block>    ENTRANCE_TRIGGERS = new HashSet<>();
    private static final Set<Block>    EXIT_PADS         = new HashSet<>();
    private static final Set<Block>    SPAWN_PADS        = new HashSet<>();
    private static final Set<Block>    BOSS_REVEAL_BLOCKS = new HashSet<>();
    private static final Set<Block>    BOSS_GATE_BLOCKS  = new HashSet<>();
    /**
     * These tier maps are cleared and given new sets on each rebuild, so a set returned earlier by
     * tierSpawnBlocks or tierChestBlocks keeps the old contents.
     */
    private static final Map<Tier, Set<Block>> TIER_SPAWN_BLOCKS = new EnumMap<>(Tier.class);
    private static final Map<Tier, Set<Block>> TIER_CHEST_BLOCKS = new EnumMap<>(Tier.class);

    // ---- Static init: colour data. ----
    static {
        // Only five colours have a tier, and none maps to BOSS, so a colour-based chest is never a
        // boss chest and any other colour gives no tier.
        TIER_BY_COLOR.put(DyeColor.WHITE,   Tier.VERY_EASY);
        TIER_BY_COLOR.put(DyeColor.LIME,    Tier.EASY);
        TIER_BY_COLOR.put(DyeColor.ORANGE,  Tier.MEDIUM);
        TIER_BY_COLOR.put(DyeColor.YELLOW,  Tier.HARD);
        TIER_BY_COLOR.put(DyeColor.RED,     Tier.VERY_HARD);

        // The key is the Block, not the BlockState, so any state of a listed block maps to the
        // same colour.
        WOOL.put(Blocks.f_50041_,  DyeColor.WHITE);
        WOOL.put(Blocks.f_50042_,  DyeColor.ORANGE);
        WOOL.put(Blocks.f_50096_,  DyeColor.MAGENTA);
        WOOL.put(Blocks.f_50097_,  DyeColor.LIGHT_BLUE);
        WOOL.put(Blocks.f_50098_,  DyeColor.YELLOW);
        WOOL.put(Blocks.f_50099_,  DyeColor.LIME);
        WOOL.put(Blocks.f_50100_,  DyeColor.PINK);
        WOOL.put(Blocks.f_50101_,  DyeColor.GRAY);
        WOOL.put(Blocks.f_50102_,  DyeColor.LIGHT_GRAY);
        WOOL.put(Blocks.f_50103_,  DyeColor.CYAN);
        WOOL.put(Blocks.f_50104_,  DyeColor.PURPLE);
        WOOL.put(Blocks.f_50105_,  DyeColor.BLUE);
        WOOL.put(Blocks.f_50106_,  DyeColor.BROWN);
        WOOL.put(Blocks.f_50107_,  DyeColor.GREEN);
        WOOL.put(Blocks.f_50108_,  DyeColor.RED);
        WOOL.put(Blocks.f_50109_,  DyeColor.BLACK);

        TERRACOTTA.put(Blocks.f_50287_,  DyeColor.WHITE);
        TERRACOTTA.put(Blocks.f_50288_,  DyeColor.ORANGE);
        TERRACOTTA.put(Blocks.f_50289_,  DyeColor.MAGENTA);
        TERRACOTTA.put(Blocks.f_50290_,  DyeColor.LIGHT_BLUE);
        TERRACOTTA.put(Blocks.f_50291_,  DyeColor.YELLOW);
        TERRACOTTA.put(Blocks.f_50292_,  DyeColor.LIME);
        TERRACOTTA.put(Blocks.f_50293_,  DyeColor.PINK);
        TERRACOTTA.put(Blocks.f_50294_,  DyeColor.GRAY);
        TERRACOTTA.put(Blocks.f_50295_,  DyeColor.LIGHT_GRAY);
        TERRACOTTA.put(Blocks.f_50296_,  DyeColor.CYAN);
        TERRACOTTA.put(Blocks.f_50297_,  DyeColor.PURPLE);
        TERRACOTTA.put(Blocks.f_50298_,  DyeColor.BLUE);
        TERRACOTTA.put(Blocks.f_50299_,  DyeColor.BROWN);
        TERRACOTTA.put(Blocks.f_50300_,  DyeColor.GREEN);
        TERRACOTTA.put(Blocks.f_50301_,  DyeColor.RED);
        TERRACOTTA.put(Blocks.f_50302_,  DyeColor.BLACK);

        CONCRETE.put(Blocks.f_50542_,  DyeColor.WHITE);
        CONCRETE.put(Blocks.f_50543_,  DyeColor.ORANGE);
        CONCRETE.put(Blocks.f_50544_,  DyeColor.MAGENTA);
        CONCRETE.put(Blocks.f_50545_,  DyeColor.LIGHT_BLUE);
        CONCRETE.put(Blocks.f_50494_,  DyeColor.YELLOW);
        CONCRETE.put(Blocks.f_50495_,  DyeColor.LIME);
        CONCRETE.put(Blocks.f_50496_,  DyeColor.PINK);
        CONCRETE.put(Blocks.f_50497_,  DyeColor.GRAY);
        CONCRETE.put(Blocks.f_50498_,  DyeColor.LIGHT_GRAY);
        CONCRETE.put(Blocks.f_50499_,  DyeColor.CYAN);
        CONCRETE.put(Blocks.f_50500_,  DyeColor.PURPLE);
        CONCRETE.put(Blocks.f_50501_,  DyeColor.BLUE);
        CONCRETE.put(Blocks.f_50502_,  DyeColor.BROWN);
        CONCRETE.put(Blocks.f_50503_,  DyeColor.GREEN);
        CONCRETE.put(Blocks.f_50504_,  DyeColor.RED);
        CONCRETE.put(Blocks.f_50505_,  DyeColor.BLACK);
    }

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private MarkerPalette() {}

    // ---- Public lookup API ----

    @Nullable public static DyeColor woolColor       (BlockState s) { return WOOL.get(s.m_60734_()); }
    /**
     * Each colour lookup returns null for a block that is not in the matching table.
     */
    @Nullable public static DyeColor terracottaColor (BlockState s) { return TERRACOTTA.get(s.m_60734_()); }
    @Nullable public static DyeColor concreteColor   (BlockState s) { return CONCRETE.get(s.m_60734_()); }

    /** Classify an original world block as a Marker. Returns {@code null} if not a marker. */
    @Nullable
    public static Marker forDungeonBlock(BlockState state) {
        // If the config is not yet loaded, the role and tier sets are still empty, and only the
        // colour-based chest checks below can match.
        ensureResolved();
        Block b = state.m_60734_();

        // This check comes before the exit check, so a block listed both as a spawn pad and as an
        // exit pad gives null rather than an exit marker.
        if (SPAWN_PADS.contains(b)) return null;          // spawn pads yield no Marker
        if (EXIT_PADS.contains(b))  return Marker.exit();

        // Per-tier mob spawn blocks.
        for (var entry : TIER_SPAWN_BLOCKS.entrySet()) {
            // An EnumMap iterates in tier order, so a block listed under several tiers is claimed
            // by the lowest, for example EASY before HARD.
            if (entry.getValue().contains(b)) {
                Tier t = entry.getKey();
                // A block from the boss list becomes a BOSS_SPAWN marker through Marker.boss(),
                // and every other tier becomes TIER_SPAWN.
                return t == Tier.BOSS ? Marker.boss() : Marker.tier(t);
            }
        }

        // Chests: concrete colour is checked first, then terracotta.
        DyeColor cc = concreteColor(state);
        // Chests are classified by the colour tables, not by TIER_CHEST_BLOCKS. For example, a
        // block mapped in CONCRETE to ORANGE returns Marker.chest(MEDIUM).
        if (cc != null) {
            Tier t = TIER_BY_COLOR.get(cc);
            // A concrete block whose colour has no tier, such as MAGENTA, falls through. The
            // terracotta table holds different blocks, so the result is then null.
            if (t != null) return Marker.chest(t);
        }
        DyeColor tc = terracottaColor(state);
        if (tc != null) {
            Tier t = TIER_BY_COLOR.get(tc);
            // Terracotta with an untiered colour returns null directly, with no further checks.
            return t == null ? null : Marker.chest(t);
        }
        return null;
    }

    /** True if this block is one of the configured entrance triggers. */
    public static boolean isEntranceTrigger(BlockState state) {
        // Like every query, this resolves the config lazily before reading the set.
        ensureResolved();
        return ENTRANCE_TRIGGERS.contains(state.m_60734_());
    }

    /** True if this block is one of the configured exit pads. */
    public static boolean isExitPad(BlockState state) {
        ensureResolved();
        return EXIT_PADS.contains(state.m_60734_());
    }

    /** True if this block is one of the configured spawn pads. */
    public static boolean isSpawnPad(BlockState state) {
        ensureResolved();
        return SPAWN_PADS.contains(state.m_60734_());
    }

    /** True if this block is a boss-reveal marker. */
    public static boolean isBossRevealMarker(BlockState state) {
        ensureResolved();
        return BOSS_REVEAL_BLOCKS.contains(state.m_60734_());
    }

    /** The resolved set of boss-reveal marker blocks. */
    public static Set<Block> bossRevealBlocks() {
        ensureResolved();
        // The live internal set is returned, not a copy, so changes made by the caller alter the
        // palette itself.
        return BOSS_REVEAL_BLOCKS;
    }

    /** True if this block is a boss-gate marker. */
    public static boolean isBossGateMarker(BlockState state) {
        ensureResolved();
        return BOSS_GATE_BLOCKS.contains(state.m_60734_());
    }

    /** The resolved set of boss-gate marker blocks. */
    public static Set<Block> bossGateBlocks() {
        ensureResolved();
        return BOSS_GATE_BLOCKS;
    }

    /** True if this block is in any of the configured marker block sets. */
    public static boolean isAnyMarker(BlockState state) {
        ensureResolved();
        Block b = state.m_60734_();
        // The checks only decide membership, so their order does not matter here, unlike in
        // forDungeonBlock.
        if (ENTRANCE_TRIGGERS.contains(b)) return true;
        if (EXIT_PADS.contains(b))         return true;
        if (SPAWN_PADS.contains(b))        return true;
        if (BOSS_REVEAL_BLOCKS.contains(b)) return true;
        if (BOSS_GATE_BLOCKS.contains(b))  return true;
        // The tier and chest loops use the configured chest sets, so a block can count as a marker
        // here while forDungeonBlock, which uses colours, returns null for it.
        for (var s : TIER_SPAWN_BLOCKS.values()) if (s.contains(b)) return true;
        for (var s : TIER_CHEST_BLOCKS.values()) if (s.contains(b)) return true;
        return false;
    }

    /** The resolved set of spawn-pad blocks. */
    public static Set<Block> spawnPadBlocks() {
        ensureResolved();
        return SPAWN_PADS;
    }

    // ---- Config resolution ----

    /** Rebuild all block sets from the loaded config and check for cross-list duplicates. */
    public static synchronized void rebuildFromConfig() {
        // The method is synchronized, so two rebuilds never interleave. Readers of the sets do not
        // take this lock.
        MellaVioConfig.Common cfg = MellaVioConfig.COMMON;

        // Each set is cleared before it is resolved, so ids removed from the config stop matching
        // after a rebuild.
        ENTRANCE_TRIGGERS.clear();
        resolveInto(cfg.entranceTriggerBlocks.get(), ENTRANCE_TRIGGERS, "entranceTrigger");

        EXIT_PADS.clear();
        resolveInto(cfg.exitPadBlocks.get(), EXIT_PADS, "exitPad");

        SPAWN_PADS.clear();
        resolveInto(cfg.spawnPadBlocks.get(), SPAWN_PADS, "spawnPad");

        BOSS_REVEAL_BLOCKS.clear();
        resolveInto(cfg.bossRevealBlocks.get(), BOSS_REVEAL_BLOCKS, "bossReveal");

        BOSS_GATE_BLOCKS.clear();
        resolveInto(cfg.bossGateBlocks.get(), BOSS_GATE_BLOCKS, "bossGate");

        TIER_SPAWN_BLOCKS.clear();
        // Each tier gets a new HashSet from resolveSet, replacing the previous set object.
        TIER_SPAWN_BLOCKS.put(Tier.VERY_EASY, resolveSet(cfg.veryEasy   .blocks.get(), "tier.veryEasy"));
        TIER_SPAWN_BLOCKS.put(Tier.EASY,      resolveSet(cfg.easy       .blocks.get(), "tier.easy"));
        TIER_SPAWN_BLOCKS.put(Tier.MEDIUM,    resolveSet(cfg.medium     .blocks.get(), "tier.medium"));
        TIER_SPAWN_BLOCKS.put(Tier.HARD,      resolveSet(cfg.hard       .blocks.get(), "tier.hard"));
        TIER_SPAWN_BLOCKS.put(Tier.VERY_HARD, resolveSet(cfg.veryHard   .blocks.get(), "tier.veryHard"));
        TIER_SPAWN_BLOCKS.put(Tier.BOSS,      resolveSet(cfg.boss       .blocks.get(), "tier.boss"));

        TIER_CHEST_BLOCKS.clear();
        TIER_CHEST_BLOCKS.put(Tier.VERY_EASY, resolveSet(cfg.chestVeryEasy.blocks.get(), "chest.veryEasy"));
        TIER_CHEST_BLOCKS.put(Tier.EASY,      resolveSet(cfg.chestEasy    .blocks.get(), "chest.easy"));
        TIER_CHEST_BLOCKS.put(Tier.MEDIUM,    resolveSet(cfg.chestMedium  .blocks.get(), "chest.medium"));
        TIER_CHEST_BLOCKS.put(Tier.HARD,      resolveSet(cfg.chestHard    .blocks.get(), "chest.hard"));
        TIER_CHEST_BLOCKS.put(Tier.VERY_HARD, resolveSet(cfg.chestVeryHard.blocks.get(), "chest.veryHard"));
        TIER_CHEST_BLOCKS.put(Tier.BOSS,      resolveSet(cfg.chestBoss    .blocks.get(), "chest.boss"));

        // The flag is set before the log and the duplicate check, so ensureResolved will not start
        // another rebuild from inside them.
        configResolved = true;
        MellaVio.LOGGER.info(
                "MarkerPalette resolved: entrance={}, exit={}, spawnPad={}, bossReveal={}, bossGate={}, tiers={}, chests={}",
                ENTRANCE_TRIGGERS.size(),
                EXIT_PADS.size(), SPAWN_PADS.size(),
                BOSS_REVEAL_BLOCKS.size(), BOSS_GATE_BLOCKS.size(),
                TIER_SPAWN_BLOCKS.values().stream().mapToInt(Set::size).sum(),
                TIER_CHEST_BLOCKS.values().stream().mapToInt(Set::size).sum());
        // Duplicates are only logged, never removed. Resolution already finished above, and lookup
        // order decides which role wins.
        validateNoCrossDuplicates();
    }

    /**
     * Cross-list uniqueness check. Collects the marker-block id lists from the
     * config and logs an error for every id that appears in two or more of them,
     * since such a block would be claimed by more than one marker role.
     */
    private static void validateNoCrossDuplicates() {
        MellaVioConfig.Common cfg = MellaVioConfig.COMMON;

        // A LinkedHashMap keeps ids in first-seen order, so the error lines follow the order of
        // the lists below.
        LinkedHashMap<String, List<String>> homes = new LinkedHashMap<>();
        // The entrance trigger list is not among the participants, so an id shared between it and
        // another list is not reported. chestBlocks is checked here but not resolved in
        // rebuildFromConfig.
        record Pair(String label, List<? extends String> ids) {}
        Pair[] participants = new Pair[] {
                new Pair("exitPad",          cfg.exitPadBlocks.get()),
                new Pair("spawnPad",         cfg.spawnPadBlocks.get()),
                new Pair("bossReveal",       cfg.bossRevealBlocks.get()),
                new Pair("bossGate",         cfg.bossGateBlocks.get()),
                new Pair("chestContainers",  cfg.chestBlocks.get()),
                new Pair("mob.veryEasy",     cfg.veryEasy.blocks.get()),
                new Pair("mob.easy",         cfg.easy.blocks.get()),
                new Pair("mob.medium",       cfg.medium.blocks.get()),
                new Pair("mob.hard",         cfg.hard.blocks.get()),
                new Pair("mob.veryHard",     cfg.veryHard.blocks.get()),
                new Pair("mob.boss",         cfg.boss.blocks.get()),
                new Pair("chest.veryEasy",   cfg.chestVeryEasy.blocks.get()),
                new Pair("chest.easy",       cfg.chestEasy.blocks.get()),
                new Pair("chest.medium",     cfg.chestMedium.blocks.get()),
                new Pair("chest.hard",       cfg.chestHard.blocks.get()),
                new Pair("chest.veryHard",   cfg.chestVeryHard.blocks.get()),
                new Pair("chest.boss",       cfg.chestBoss.blocks.get()),
        };
        // Ids are compared as raw strings, so two spellings that resolve to the same block are not
        // seen as duplicates.
        for (var p : participants) {
            for (var id : p.ids) {
                // An id listed twice in the same list gets that label twice, for example [exitPad,
                // exitPad], and is reported as a conflict.
                homes.computeIfAbsent(id, k -> new ArrayList<>()).add(p.label);
            }
        }
        int conflicts = 0;
        for (var e : homes.entrySet()) {
            // A list size of two or more is the conflict condition. Each conflicting id logs one
            // error and adds one to the count.
            if (e.getValue().size() > 1) {
                conflicts++;
                MellaVio.LOGGER.error(
                        "MarkerPalette: block '{}' is listed in multiple marker lists {} — fix mellavio-common.toml",
                        e.getKey(), e.getValue());
            }
        }
        // The summary line is written only when at least one conflict was found.
        if (conflicts > 0) {
            MellaVio.LOGGER.error("MarkerPalette: {} cross-list duplicate(s) detected; dungeon population may misbehave.", conflicts);
        }
    }

    /** Human-readable summary of the resolved set sizes. */
    public static String summary() {
        // The summary leaves out the boss-reveal and boss-gate counts. The tier and chest counts
        // are sums over all tiers, so a block in two tier lists is counted twice.
        ensureResolved();
        return String.format("entrance=%d, exit=%d, spawnPad=%d, tiers=%d, chests=%d",
                ENTRANCE_TRIGGERS.size(), EXIT_PADS.size(), SPAWN_PADS.size(),
                TIER_SPAWN_BLOCKS.values().stream().mapToInt(Set::size).sum(),
                TIER_CHEST_BLOCKS.values().stream().mapToInt(Set::size).sum());
    }

    /** Resolved spawn-marker blocks for a specific tier. */
    public static Set<Block> tierSpawnBlocks(Tier tier) {
        ensureResolved();
        // Before resolution the map is empty, and the shared immutable empty set is returned.
        return TIER_SPAWN_BLOCKS.getOrDefault(tier, Set.of());
    }

    /** Resolved chest-marker blocks for a specific tier. */
    public static Set<Block> tierChestBlocks(Tier tier) {
        ensureResolved();
        return TIER_CHEST_BLOCKS.getOrDefault(tier, Set.of());
    }

    // ---- Internal helpers ----

    private static volatile boolean configResolved = false;

    /**
     * The check-then-rebuild is not atomic, so two threads can both call rebuildFromConfig.
     * Synchronization makes those two calls run one after the other.
     */
    private static void ensureResolved() {
        // While the spec is not loaded nothing happens, and the flag stays false, so a later call
        // tries again.
        if (!configResolved && MellaVioConfig.SPEC.isLoaded()) {
            rebuildFromConfig();
        }
    }

    /**
     * The new set is built fresh and not shared with any other field.
     */
    private static Set<Block> resolveSet(List<? extends String> ids, String label) {
        Set<Block> out = new HashSet<>();
        resolveInto(ids, out, label);
        return out;
    }

    /**
     * Bad entries are logged with the list label and skipped, so one bad id never stops the rest
     * of the list. Repeated ids collapse in the Set.
     */
    private static void resolveInto(List<? extends String> ids, Set<Block> out, String label) {
        for (String s : ids) {
            // When m_135820_ yields null for an unparseable string, the entry is skipped with a
            // warning.
            ResourceLocation rl = ResourceLocation.m_135820_(s);
            if (rl == null) {
                MellaVio.LOGGER.warn("MarkerPalette[{}]: invalid id '{}'", label, s);
                continue;
            }
            Block block = ForgeRegistries.BLOCKS.getValue(rl);
            // Unregistered ids resolve to air
            if (block == null || block == Blocks.f_50016_) {
                MellaVio.LOGGER.warn("MarkerPalette[{}]: unknown block '{}'", label, s);
                continue;
            }
            // Only ids that parsed and resolved to a real block reach the output set.
            out.add(block);
        }
    }
}
