/*
 * Runs on the same flagged boss deaths as BossGateHandler, with the same host-dimension,
 * saved-state and last-boss checks, but works on the reveal positions: each that is still air gets
 * the nearest valid sampled block. The two handlers are separate listeners, each emptying only its
 * own list, so neither depends on the other having run.
 */
package com.mellavio.mob;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;
import com.mellavio.entrance.EntranceService;
import com.mellavio.storage.ActiveBossRoom;
import com.mellavio.storage.ActiveDungeon;
import com.mellavio.storage.DungeonsSavedData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fills the boss room's reveal markers with nearby sampled blocks once the
 * last tagged boss in the room dies.
 * <p>
 * Idempotency: {@code active.bossReveal} is stripped from runtime state after
 * filling, so a repeated event is a no-op.
 */
@Mod.EventBusSubscriber(modid = "mellavio")
public final class BossRevealHandler {

    private BossRevealHandler() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (!victim.getPersistentData().m_128471_("mellavio.boss_room_boss")) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        ResourceKey<Level> hostKey = EntranceService.hostDimensionKey();
        if (hostKey == null || !level.m_46472_().equals(hostKey)) return;

        DungeonsSavedData state = DungeonsSavedData.get(server);
        ActiveDungeon active = state.getActiveDungeon();
        if (active == null) return;
        ActiveBossRoom room = state.getActiveBossRoom();
        if (room == null) return;
        long[] reveal = active.bossReveal();
        // Also empty when an earlier death has already filled this room.
        if (reveal == null || reveal.length == 0) return;

        // Only fill if this was the last living boss in the room.
        AABB box = new AABB(
                room.min().m_123341_(), room.min().m_123342_(), room.min().m_123343_(),
                room.max().m_123341_() + 1, room.max().m_123342_() + 1, room.max().m_123343_() + 1);
        // Same inclusive-corner box as the gate check; the dying entity is excluded by identity.
        List<LivingEntity> remaining = level.m_6443_(LivingEntity.class, box,
                e -> e != victim && e.m_6084_()
                        && e.getPersistentData().m_128471_("mellavio.boss_room_boss"));
        if (!remaining.isEmpty()) return;

        int radius = MellaVioConfig.COMMON.bossRevealSampleRadius.get();
        Map<BlockPos, BlockState> changes = new LinkedHashMap<>(reveal.length);
        for (long packed : reveal) {
            BlockPos pos = BlockPos.m_122022_(packed);
            // Only fill spots that are still air.
            if (level.m_8055_(pos).m_60795_()) {
                BlockState chosen = nearestSample(level, pos, radius);
                // A marker with no valid block within the radius stays air.
                if (chosen != null) changes.put(pos, chosen);
            }
        }
        // Writing after the loop means every sample comes from the world as it was before filling,
        // so one filled marker never serves as the sample for the next.
        BossRevealPopulator.applyChanges(level, changes);

        // Strip the reveal list from runtime state so a re-fired event is a
        // no-op.
        state.setActiveDungeon(active.withBossReveal(new long[0]));

        // The gap between the counts is markers already solid or without a sample: 8 markers, 1
        // solid and 1 unsampled log as 6/8.
        MellaVio.LOGGER.info(
                "BossRevealHandler: boss '{}' cleared dungeon '{}'; filled {}/{} reveal marker(s)",
                victim.m_6095_().m_20675_(), active.name(),
                changes.size(), reveal.length);
    }

    /**
     * A cube search of side 2r+1 excluding the origin, keeping the strictly nearest valid block by
     * squared distance; radius 2 covers up to 124 cells, and a radius of 0 or less finds nothing.
     */
    private static BlockState nearestSample(ServerLevel level, BlockPos origin, int maxRadius) {
        BlockState best = null;
        int bestDistSq = Integer.MAX_VALUE;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int dx = -maxRadius; dx <= maxRadius; dx++) {
            for (int dy = -maxRadius; dy <= maxRadius; dy++) {
                for (int dz = -maxRadius; dz <= maxRadius; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    int d2 = dx * dx + dy * dy + dz * dz;
                    // Cells no closer than the current best are skipped before their block is
                    // read, so ties keep the earliest dx, dy, dz cell.
                    if (d2 >= bestDistSq) continue;
                    mp.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    BlockState s = level.m_8055_(mp);
                    if (BossRevealPopulator.isValidSample(level, mp, s)) {
                        best = s;
                        bestDistSq = d2;
                    }
                }
            }
        }
        // Null when no cell in the cube passed isValidSample.
        return best;
    }
}
