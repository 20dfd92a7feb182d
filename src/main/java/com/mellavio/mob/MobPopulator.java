package com.mellavio.mob;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;
import com.mellavio.core.Difficulty;
import com.mellavio.core.Tier;
import com.mellavio.host.DungeonMarkerScan;
import com.mellavio.integration.CnpcsIntegration;
import com.mellavio.storage.DungeonMobOverrides;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.MobEntry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Spawns mobs of each marker's tier at the marker position, using either the
 * shared tier-mob config or a per-dungeon override set.
 *
 * Markers are also cleaned up here — every used marker block is replaced
 * with air.
 */
public final class MobPopulator {

    /** NBT flag stamped on every spawned dungeon mob. */
    public static final String DUNGEON_TAG = "mellavio.dungeon_mob";
    /** Stamped on every spawned boss-tier mob. */
    public static final String BOSS_TAG = "mellavio.boss";
    /**
     * Marks boss-tier mobs whose marker lies within the boss room bounds.
     */
    public static final String BOSS_ROOM_BOSS_TAG = "mellavio.boss_room_boss";
    /**
     * Stamped on world-boss spawns. Lets {@link WorldBossChunkLoader} find
     * the boss by scanning ServerLevels' entities.
     */
    public static final String WORLD_BOSS_TAG = "mellavio.world_boss";
    /** NBT key for the time (ms) the world boss was spawned. */
    public static final String WORLD_BOSS_SPAWN_MS = "mellavio.world_boss_spawn_ms";

    /**
     * One unseeded generator is shared by every placement, so mob picks, counts and facing differ
     * each time the same dungeon is placed.
     */
    private static final Random RNG = new Random();

    private MobPopulator() {}

    /**
     * @param bossRoomMin   minimum corner of the boss room bounds (or null
     *                      when no boss room exists in this dungeon).
     * @param bossRoomMax   max corner of the boss room bounds.
     * @param dungeonName   the dungeon being placed — used to look up any
     *                      saved mob overrides. Pass null to always
     *                      use the base config tiers.
     * @param difficulty    placement mode. Each marker's tier is shifted by
     *                      {@code difficulty.tierShift} steps before the
     *                      override / config lookup. Boss tier never shifts.
     *                      Markers whose shifted tier is null are culled.
     */
    public static void populate(ServerLevel level, List<DungeonMarkerScan.TieredMarker> markers,
                                @Nullable BlockPos bossRoomMin, @Nullable BlockPos bossRoomMax,
                                @Nullable String dungeonName, Difficulty difficulty) {
        MellaVioConfig.Common cfg = MellaVioConfig.COMMON;
        Map<Tier, MellaVioConfig.TierMobs> bundles = bundles(cfg);
        // Without a dungeon name or a server, overrides stay null and every marker uses the config
        // tier bundles.
        DungeonMobOverrides overrides = dungeonName == null || level.m_7654_() == null
                ? null
                : DungeonsSavedData.get(level.m_7654_()).peekMobOverrides(dungeonName);
        int spawned = 0;
        int culled = 0;
        int bossRoomBosses = 0;
        boolean haveBossRoom = bossRoomMin != null && bossRoomMax != null;

        for (DungeonMarkerScan.TieredMarker m : markers) {
            BlockPos pos = m.pos();
            Tier tier = m.tier();

            // Difficulty-shifted effective tier. Boss markers always stay as
            // boss tier; non-boss markers never shift into boss tier. Markers
            // whose shift yields no tier are culled (block cleared to air).
            Tier effective;
            if (tier == Tier.BOSS) {
                effective = tier;
            } else {
                // The shift can yield null, for example past either end of the tier range, and
                // that culls the marker below.
                Tier shifted = tier.shift(difficulty.tierShift);
                // This clamp keeps boss tags and boss-room counts tied to markers that were boss
                // markers to begin with.
                if (shifted == Tier.BOSS) shifted = Tier.VERY_HARD; // safety
                effective = shifted;
            }
            // Culled markers are still cleared to air, so they are not left in the world, but they
            // count as culled, not spawned.
            if (effective == null) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                culled++;
                continue;
            }

            // The boss-room tag needs both corners. With either one null, no boss gets it.
            boolean bossRoomTag = effective == Tier.BOSS
                    && haveBossRoom
                    && contains(bossRoomMin, bossRoomMax, pos);

            // Override path: admin saved a custom mob set for this exact tier.
            List<MobEntry> over = overrides != null ? overrides.get(effective) : null;
            // An empty override list for a tier counts as no override, and the config bundle is
            // used instead.
            if (over != null && !over.isEmpty()) {
                spawned += spawnFromOverride(level, pos, effective, over, bossRoomTag);
            } else {
                spawned += spawnAt(level, pos, effective, bundles.get(effective), bossRoomTag);
            }
            // This counts markers, not mobs. A boss-room marker that spawned nothing is still
            // counted.
            if (bossRoomTag) bossRoomBosses++;
            // The marker is cleared after spawning whether or not anything spawned, so a marker is
            // never used twice.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        MellaVio.LOGGER.info(
                "MobPopulator: {} marker(s), {} mob(s) spawned ({} boss-room boss tag(s), {} culled by difficulty {}){}",
                markers.size(), spawned, bossRoomBosses, culled, difficulty,
                overrides != null ? " [overrides]" : "");
    }

    /** Inclusive box test — boundary positions count. */
    private static boolean contains(BlockPos lo, BlockPos hi, BlockPos p) {
        // Every axis is inclusive and assumes lo <= hi. With lo (0,0,0) and hi (10,5,10),
        // (10,5,10) is inside and (11,5,10) is not. Swapped corners match nothing.
        return p.m_123341_() >= lo.m_123341_() && p.m_123341_() <= hi.m_123341_()
                && p.m_123342_() >= lo.m_123342_() && p.m_123342_() <= hi.m_123342_()
                && p.m_123343_() >= lo.m_123343_() && p.m_123343_() <= hi.m_123343_();
    }

    /**
     * Built fresh on each populate call, so config values are read at placement time.
     */
    private static Map<Tier, MellaVioConfig.TierMobs> bundles(MellaVioConfig.Common cfg) {
        Map<Tier, MellaVioConfig.TierMobs> m = new EnumMap<>(Tier.class);
        m.put(Tier.VERY_EASY, cfg.veryEasy);
        m.put(Tier.EASY,      cfg.easy);
        m.put(Tier.MEDIUM,    cfg.medium);
        m.put(Tier.HARD,      cfg.hard);
        m.put(Tier.VERY_HARD, cfg.veryHard);
        m.put(Tier.BOSS,      cfg.boss);
        return m;
    }

    /**
     * @param bossRoomTag if true, boss-tier spawns also get
     *                    {@link #BOSS_ROOM_BOSS_TAG}.
     */
    private static int spawnAt(ServerLevel level, BlockPos pos, Tier tier,
                               MellaVioConfig.TierMobs bundle, boolean bossRoomTag) {
        // A null bundle returns 0 with no warning, unlike an empty mob list.
        if (bundle == null) return 0;
        List<? extends String> mobs = bundle.mobs.get();
        if (mobs.isEmpty()) {
            MellaVio.LOGGER.warn("MobPopulator: no mobs configured for tier {} (marker at {})",
                    tier, pos.m_123344_());
            return 0;
        }

        // The count is not checked here. Zero or a negative count spawns nothing.
        int count = bundle.countPerMarker.get();
        boolean boss = tier == Tier.BOSS;

        // Centre the spawn on the marker block, which is cleared to air
        // afterwards.
        double cx = pos.m_123341_() + 0.5;
        // Marker (10,64,-3) gives (10.5, 64.05, -2.5): centred on x and z, and just above the
        // block's bottom face.
        double cy = pos.m_123342_() + 0.05;
        double cz = pos.m_123343_() + 0.5;

        // Ids are resolved again for every marker, so a bad id warns once per marker. If every id
        // is bad, the marker spawns nothing.
        List<EntityType<?>> resolved = resolveTypes(mobs, tier);
        if (resolved.isEmpty()) return 0;

        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // This is a uniform pick with repeats. A type listed twice in the config is twice as
            // likely.
            EntityType<?> type = resolved.get(RNG.nextInt(resolved.size()));
            Entity ent = type.m_20615_(level);
            // A failed create is skipped and not counted, so fewer than count mobs can spawn.
            if (ent == null) continue;
            ent.m_7678_(cx, cy, cz, RNG.nextFloat() * 360f, 0f);
            // Tags go into persistent data before the entity is added to the level.
            ent.getPersistentData().m_128379_(DUNGEON_TAG, true);
            if (boss) {
                ent.getPersistentData().m_128379_(BOSS_TAG, true);
                if (bossRoomTag) {
                    ent.getPersistentData().m_128379_(BOSS_ROOM_BOSS_TAG, true);
                }
            }

            // Run the mob's spawn setup and keep it from despawning.
            if (ent instanceof Mob mob) {
                // Setup uses the marker position, spawn type SPAWNER, and no group data or tag.
                mob.m_6518_(level, level.m_6436_(pos),
                        MobSpawnType.SPAWNER, null, null);
                mob.m_21530_();
            }
            // Only entities the level accepts are counted.
            if (level.m_7967_(ent)) spawned++;
        }
        return spawned;
    }

    /**
     * Admin-customised spawn — bypasses the tier's bundled mob list and
     * spawns exactly the entry chosen via weighted random roll. Min/max
     * count is rolled inside the chosen entry's range.
     *
     * Filled soulstone entries get resolved via
     * {@link CnpcsIntegration#spawnFromSoulstone}.
     */
    private static int spawnFromOverride(ServerLevel level, BlockPos pos, Tier tier,
                                         List<MobEntry> entries, boolean bossRoomTag) {
        // Weighted pick — sum weights, roll, accumulate.
        MobEntry pick = pickWeighted(entries);
        // The count is inclusive of both ends. With min 2 and max 5 it is 2 + nextInt(4), so 2 to
        // 5. When max <= min, the count is exactly min.
        int count = pick.min() + (pick.max() > pick.min()
                ? RNG.nextInt(pick.max() - pick.min() + 1) : 0);
        boolean boss = tier == Tier.BOSS;

        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + 0.05;
        double cz = pos.m_123343_() + 0.5;

        // CNPC soulstone path — the entity comes from the stored item stack.
        net.minecraft.nbt.CompoundTag itemTag = pick.itemTag();
        // A missing or empty tag gives an empty stack. That is not a filled soulstone, and
        // applyItemEntityTag ignores it.
        ItemStack carrier = itemTag != null && !itemTag.m_128456_()
                ? ItemStack.m_41712_(itemTag) : ItemStack.f_41583_;
        // A soulstone pick returns from here and never falls through to the entity-id path.
        if (CnpcsIntegration.isFilledSoulstone(carrier)) {
            int spawned = 0;
            for (int i = 0; i < count; i++) {
                // Each copy comes from the same carrier. The position is passed in, and no spawn
                // setup is run here.
                Entity ent = CnpcsIntegration.spawnFromSoulstone(carrier, level, cx, cy, cz);
                if (ent == null) continue;
                ent.getPersistentData().m_128379_(DUNGEON_TAG, true);
                if (boss) {
                    ent.getPersistentData().m_128379_(BOSS_TAG, true);
                    if (bossRoomTag) {
                        ent.getPersistentData().m_128379_(BOSS_ROOM_BOSS_TAG, true);
                    }
                }
                if (ent instanceof Mob mob) {
                    mob.m_21530_();
                }
                // Counted as soon as a non-null entity comes back, with no level-add check here.
                spawned++;
            }
            return spawned;
        }

        // Plain MC mob path. Resolve the EntityType by id, create and tag the
        // entity, splice in any EntityTag from the carrier stack, then add it
        // to the level.
        ResourceLocation rl = ResourceLocation.m_135820_(pick.entityId());
        // A bad id makes the whole override marker spawn nothing. It does not fall back to the
        // config bundle.
        if (rl == null) {
            MellaVio.LOGGER.warn("MobPopulator[{}][override]: invalid entity id '{}'",
                    tier, pick.entityId());
            return 0;
        }
        // The registry gives its default type (pig) for an unknown id, so the id is checked first.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(rl)
                ? ForgeRegistries.ENTITY_TYPES.getValue(rl) : null;
        if (type == null) {
            MellaVio.LOGGER.warn("MobPopulator[{}][override]: unknown entity '{}'",
                    tier, pick.entityId());
            return 0;
        }
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            Entity ent = type.m_20615_(level);
            if (ent == null) continue;
            ent.m_7678_(cx, cy, cz, RNG.nextFloat() * 360f, 0f);
            ent.getPersistentData().m_128379_(DUNGEON_TAG, true);
            if (boss) {
                ent.getPersistentData().m_128379_(BOSS_TAG, true);
                if (bossRoomTag) {
                    ent.getPersistentData().m_128379_(BOSS_ROOM_BOSS_TAG, true);
                }
            }
            if (ent instanceof Mob mob) {
                mob.m_6518_(level, level.m_6436_(pos),
                        MobSpawnType.SPAWNER, null, null);
                mob.m_21530_();
            }
            // Applied after spawn setup, so the carrier's EntityTag fields win over whatever the
            // setup chose.
            applyItemEntityTag(ent, carrier, cx, cy, cz);
            if (level.m_7967_(ent)) spawned++;
        }
        return spawned;
    }

    /**
     * Splice the {@code EntityTag} compound out of the carrier stack's NBT
     * onto a freshly-created entity.
     *
     * No-ops if {@code carrier} is empty, has no tag, or no {@code EntityTag}
     * sub-compound. Merge is one-way: the carrier's fields overwrite the
     * entity's data, but the entity's UUID and position are preserved.
     */
    private static void applyItemEntityTag(Entity ent, ItemStack carrier,
                                           double cx, double cy, double cz) {
        if (carrier.m_41619_()) return;
        CompoundTag itemRoot = carrier.m_41783_();
        if (itemRoot == null || itemRoot.m_128456_()) return;

        // Entity data stored under tag.EntityTag, as on spawn eggs.
        CompoundTag entityTag = itemRoot.m_128425_("EntityTag", 10)
                ? itemRoot.m_128469_("EntityTag") : null;

        if (entityTag == null || entityTag.m_128456_()) return;

        // Merge instead of replace — apply the entityTag on top of the live
        // entity's NBT, then restore the UUID and position.
        CompoundTag full = ent.m_20240_(new CompoundTag());
        // Captured before the load. If the EntityTag held a UUID, every copy from one carrier
        // would otherwise share it.
        java.util.UUID keepUuid = ent.m_20148_();
        full.m_128391_(entityTag);
        ent.m_20258_(full);
        // This must follow the load, which may have overwritten the UUID.
        ent.m_20084_(keepUuid);
        // Re-anchor position in case the merged tag carried a stale Pos.
        ent.m_7678_(cx, cy, cz, ent.m_146908_(), ent.m_146909_());

        // Refill health to the (possibly changed) max, then apply the tag's
        // own Health if it has one.
        if (ent instanceof net.minecraft.world.entity.LivingEntity le) {
            // Refill first, then apply the tag's Health, so an explicit Health wins. Without one,
            // the entity ends at its full max.
            le.m_21153_(le.m_21233_());
            if (entityTag.m_128441_("Health")) {
                le.m_21153_(entityTag.m_128457_("Health"));
            }
        }
    }

    /** Sum weights once, roll uniform-random once, accumulate. */
    private static MobEntry pickWeighted(List<MobEntry> entries) {
        long total = 0;
        // Weights below 1 count as 1, so every entry can be picked.
        for (MobEntry e : entries) total += Math.max(1, e.weight());
        if (total <= 0) return entries.get(RNG.nextInt(entries.size()));
        // Weights 1, 3, 0 become 1, 3, 1, for a total of 5. A roll of 0 picks the first entry, 1
        // to 3 the second, and 4 the third.
        long roll = (long) (RNG.nextDouble() * total);
        long cum = 0;
        for (MobEntry e : entries) {
            cum += Math.max(1, e.weight());
            if (roll < cum) return e;
        }
        return entries.get(entries.size() - 1);
    }

    /**
     * Keeps list order and duplicates. Bad or unknown ids are warned about and dropped.
     */
    private static List<EntityType<?>> resolveTypes(List<? extends String> ids, Tier tier) {
        List<EntityType<?>> out = new ArrayList<>(ids.size());
        for (String s : ids) {
            ResourceLocation rl = ResourceLocation.m_135820_(s);
            if (rl == null) {
                MellaVio.LOGGER.warn("MobPopulator[{}]: invalid entity id '{}'", tier, s);
                continue;
            }
            // The registry gives its default type (pig) for an unknown id, so the id is checked first.
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(rl)
                    ? ForgeRegistries.ENTITY_TYPES.getValue(rl) : null;
            if (type == null) {
                MellaVio.LOGGER.warn("MobPopulator[{}]: unknown entity '{}'", tier, s);
                continue;
            }
            out.add(type);
        }
        return out;
    }
}
