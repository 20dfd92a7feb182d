/*
 * Runs the world-boss cycle off the server tick. onServerTick counts calls and hands each minute
 * to runMinute, which expires old bosses, re-counts live ones and, after a chance roll, asks
 * attemptSpawn for a new boss. attemptSpawn picks a level, a bbox point and a weighted mob, then
 * spawnAt creates it. Bosses are recognised only by the two persistent-data keys that tagWorldBoss
 * writes and that despawnExpired and countActive read back. The tick counter and the Random are
 * static, so all servers in one JVM share them.
 */
package com.mellavio.mob;

import com.mellavio.MellaVio;
import com.mellavio.integration.CnpcsIntegration;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.MobEntry;
import com.mellavio.storage.WorldBoss;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Periodic boss spawn routine. Runs once every {@link #MINUTE_TICKS} server ticks.
 *
 * Each minute:
 *   1. If a despawn timer is configured, despawn loaded bosses in every
 *      level that have exceeded it.
 *   2. If the boss config is not runnable, stop. Otherwise count live boss
 *      entities in allowed dimensions. If too many remain
 *      ({@code >= maxActive}), skip this minute.
 *   3. Roll chance percent ({@code random.nextDouble()*100 < chancePerMinute}).
 *      If roll fails, skip.
 *   4. Pick a random allowed dimension, a random point inside the spawn
 *      bbox and a weighted mob from the boss list, and spawn it there.
 *   5. Chat broadcast "A boss has spawned at x, y, z in <dim>!".
 */
public final class WorldBossManager {

    /**
     * 1200 calls; at the usual 20 ticks per second that is one minute.
     */
    public static final int MINUTE_TICKS = 20 * 60;

    /**
     * Unseeded and shared by every roll below: chance, dimension, position, mob and yaw.
     */
    private static final Random RNG = new Random();

    private WorldBossManager() {}

    /**
     * Shared across calls and never reset elsewhere, so the cadence carries on from wherever it
     * stopped.
     */
    private static int tickCounter = 0;

    public static void onServerTick(MinecraftServer server) {
        // Pre-increment means the 1200th call runs the minute, then the counter restarts from 0.
        if (++tickCounter < MINUTE_TICKS) return;
        tickCounter = 0;
        runMinute(server);
    }

    private static void runMinute(MinecraftServer server) {
        DungeonsSavedData state = DungeonsSavedData.get(server);
        WorldBoss boss = state.worldBoss();
        long nowMs = System.currentTimeMillis();

        // 1. Despawn pass.
        despawnExpired(server, boss, nowMs);

        // Expiry above still runs while spawning is not runnable, so existing bosses keep ageing
        // out.
        if (!boss.isRunnable()) return;

        // 2. "Count active" — re-count post-despawn.
        int active = countActive(server, boss);
        // With maxActive 2 and two live bosses, nothing spawns until one is removed.
        if (active >= boss.maxActive()) return;

        // 3. Chance roll.
        if (RNG.nextDouble() * 100.0 >= boss.chancePerMinute()) return;

        // 4. Pick dim, spot, mob; spawn.
        attemptSpawn(server, boss, nowMs);
    }

    /**
     * Unlike countActive, this walks every level, ignoring the dimension allow-list.
     */
    private static void despawnExpired(MinecraftServer server, WorldBoss boss, long nowMs) {
        // The cast comes before the multiply so large second counts do not overflow int; 600 s
        // becomes 600000 ms. Zero or negative disables expiry.
        long maxAgeMs = (long) boss.despawnSeconds() * 1000L;
        if (maxAgeMs <= 0) return;

        for (ServerLevel level : server.m_129785_()) {
            // A copy is walked, since discarding removes the entity from the level's live lookup.
            List<Entity> all = new ArrayList<>();
            level.m_8583_().forEach(all::add);
            for (Entity ent : all) {
                CompoundTag pd = ent.getPersistentData();
                if (!pd.m_128471_("mellavio.world_boss")) continue;
                long spawnMs = pd.m_128454_("mellavio.world_boss_spawn_ms");
                // Tagged entities with a non-positive timestamp are never aged out.
                if (spawnMs <= 0) continue;
                // Expired once the age reaches the limit: spawned at 1000 with a 600000 ms limit,
                // removed from 601000 on.
                if (nowMs - spawnMs < maxAgeMs) continue;
                // Position and UUID are read before removal, because the chunk-loader release and
                // the broadcast still need them.
                BlockPos pos = ent.m_20183_();
                UUID mobUuid = ent.m_20148_();
                ent.m_146870_();
                WorldBossChunkLoader.release(server, mobUuid);
                broadcastVanished(server, pos, level);
                MellaVio.LOGGER.info("WorldBossManager: despawned in {} after {}s",
                        level.m_46472_().m_135782_(), boss.despawnSeconds());
            }
        }
    }

    private static void broadcastVanished(MinecraftServer server, BlockPos pos, ServerLevel level) {
        Component msg = Component.m_237113_("The boss at "
                + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()
                + " in " + level.m_46472_().m_135782_() + " has vanished.")
                .m_130940_(ChatFormatting.GRAY);
        server.m_6846_().m_240416_(msg, false);
    }

    /**
     * Counts only tagged entities in allowed dimensions that pass m_6084_. The result is compared
     * against maxActive in runMinute.
     */
    private static int countActive(MinecraftServer server, WorldBoss boss) {
        int total = 0;
        for (ServerLevel level : server.m_129785_()) {
            String dimId = level.m_46472_().m_135782_().toString();
            if (!boss.dimAllowed(dimId)) continue;
            for (Entity ent : level.m_8583_()) {
                if (!ent.getPersistentData().m_128471_("mellavio.world_boss")) continue;
                if (!ent.m_6084_()) continue;
                total++;
            }
        }
        return total;
    }

    private static void attemptSpawn(MinecraftServer server, WorldBoss boss, long nowMs) {
        // Random allowed dimension.
        List<ServerLevel> allowed = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            if (boss.dimAllowed(level.m_46472_().m_135782_().toString())) {
                allowed.add(level);
            }
        }
        // Returns with no log or message when no loaded level is allowed. The null position and
        // null pick below are handled the same way.
        if (allowed.isEmpty()) return;
        // Uniform over allowed levels; the same bbox applies in whichever level is chosen.
        ServerLevel target = allowed.get(RNG.nextInt(allowed.size()));

        BlockPos pos = randomInBbox(boss);
        if (pos == null) return;

        MobEntry pick = pickWeighted(boss.bosses());
        if (pick == null) return;

        int spawned = spawnAt(target, pick, pos, nowMs);
        MellaVio.LOGGER.info("WorldBossManager: spawned {} of '{}' at {} in {}",
                spawned, pick.entityId(), pos.m_123344_(),
                target.m_46472_().m_135782_());

        // The log above is written even when nothing spawned; chat hears only of a success. The
        // announced position is the block, not the centred entity position.
        if (spawned > 0) {
            broadcastSpawn(server, pos, target);
        }
    }

    private static void broadcastSpawn(MinecraftServer server, BlockPos pos, ServerLevel level) {
        Component msg = Component.m_237113_("A boss has spawned at "
                + pos.m_123341_() + ", "
                + pos.m_123342_() + ", "
                + pos.m_123343_()
                + " in " + level.m_46472_().m_135782_() + "!")
                .m_130940_(ChatFormatting.GOLD);
        server.m_6846_().m_240416_(msg, false);
    }

    private static BlockPos randomInBbox(WorldBoss boss) {
        BlockPos lo = boss.bboxLo();
        BlockPos hi = boss.bboxHi();
        // Both corners must be set; otherwise no spawn happens this minute.
        if (lo == null || hi == null) return null;
        int x = randomBetween(lo.m_123341_(), hi.m_123341_());
        int y = randomBetween(lo.m_123342_(), hi.m_123342_());
        int z = randomBetween(lo.m_123343_(), hi.m_123343_());
        return new BlockPos(x, y, z);
    }

    /**
     * Inclusive of both ends and order-independent: a=10, b=4 gives lo 4, hi 10, nextInt(7), so 4
     * to 10.
     */
    private static int randomBetween(int a, int b) {
        int lo = Math.min(a, b);
        int hi = Math.max(a, b);
        return lo + RNG.nextInt((hi - lo) + 1);
    }

    /**
     * Weights below 1 count as 1, so every entry stays pickable. Weights [3, 0, 2] count as [3, 1,
     * 2], total 6: r 0 to 2 picks the first, 3 the second, 4 to 5 the third.
     */
    private static MobEntry pickWeighted(List<MobEntry> entries) {
        if (entries.isEmpty()) return null;
        int total = 0;
        for (MobEntry e : entries) total += Math.max(1, e.weight());
        int r = RNG.nextInt(total);
        int acc = 0;
        for (MobEntry e : entries) {
            acc += Math.max(1, e.weight());
            if (r < acc) return e;
        }
        // Reached only if the loop finishes without a match.
        return entries.get(entries.size() - 1);
    }

    private static int spawnAt(ServerLevel level, MobEntry pick, BlockPos pos, long nowMs) {
        // Centres the entity on the block horizontally and lifts it 0.05 above the block's base.
        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + 0.05;
        double cz = pos.m_123343_() + 0.5;

        // Filled soulstone — use CNPCs' canonical spawn path.
        net.minecraft.nbt.CompoundTag itemTag = pick.itemTag();
        // A null or empty item tag becomes an empty stack, which sends the pick down the registry
        // path.
        ItemStack carrier = (itemTag != null && !itemTag.m_128456_())
                ? ItemStack.m_41712_(itemTag) : ItemStack.f_41583_;
        if (CnpcsIntegration.isFilledSoulstone(carrier)) {
            net.minecraft.world.entity.Entity ent =
                    CnpcsIntegration.spawnFromSoulstone(carrier, level, cx, cy, cz);
            // This path calls no level add of its own and counts any non-null result as one spawn.
            if (ent == null) return 0;
            tagWorldBoss(ent, nowMs);
            if (ent instanceof net.minecraft.world.entity.Mob mob) {
                mob.m_21530_();
            }
            return 1;
        }

        // Plain entity — look the type up in the entity registry.
        ResourceLocation rl = ResourceLocation.m_135820_(pick.entityId());
        if (rl == null) {
            MellaVio.LOGGER.warn("WorldBossManager: invalid entity id '{}'", pick.entityId());
            return 0;
        }
        // The registry gives its default type (pig) for an unknown id, so the id is checked first.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(rl)
                ? ForgeRegistries.ENTITY_TYPES.getValue(rl) : null;
        if (type == null) {
            MellaVio.LOGGER.warn("WorldBossManager: unknown entity '{}'", pick.entityId());
            return 0;
        }
        // Tagging happens before the entity is added, so it carries both keys from its first tick.
        Entity ent = type.m_20615_(level);
        if (ent == null) return 0;
        // Random yaw from 0 to 360, level pitch.
        ent.m_7678_(cx, cy, cz, RNG.nextFloat() * 360f, 0f);
        tagWorldBoss(ent, nowMs);
        if (ent instanceof net.minecraft.world.entity.Mob mob) {
            // Mobs get their spawn setup with MobSpawnType.SPAWNER; other entities are added bare.
            mob.m_6518_(level, level.m_6436_(pos),
                    net.minecraft.world.entity.MobSpawnType.SPAWNER, null, null);
            mob.m_21530_();
        }
        // The level may refuse the entity; that counts as zero and suppresses the spawn broadcast.
        return level.m_7967_(ent) ? 1 : 0;
    }

    private static void tagWorldBoss(Entity ent, long nowMs) {
        ent.getPersistentData().m_128379_("mellavio.world_boss", true);
        ent.getPersistentData().m_128356_("mellavio.world_boss_spawn_ms", nowMs);
    }
}
