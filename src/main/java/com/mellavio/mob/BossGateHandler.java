/*
 * On the death of an entity flagged "mellavio.boss_room_boss" in the host dimension, turns the
 * active dungeon's stored boss-gate positions into air once no other flagged living entity is left
 * in the boss room. Writes go through BossGatePopulator.applyChanges, then the dungeon is stored
 * with an empty gate array so later boss deaths stop at the gate-length check.
 */
package com.mellavio.mob;

import com.mellavio.MellaVio;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mellavio")
public final class BossGateHandler {

    private BossGateHandler() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (!victim.getPersistentData().m_128471_("mellavio.boss_room_boss")) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        ResourceKey<Level> hostKey = EntranceService.hostDimensionKey();
        // Deaths in any other dimension, or while no host key is set, are ignored.
        if (hostKey == null || !level.m_46472_().equals(hostKey)) return;

        DungeonsSavedData state = DungeonsSavedData.get(server);
        ActiveDungeon active = state.getActiveDungeon();
        if (active == null) return;
        ActiveBossRoom room = state.getActiveBossRoom();
        if (room == null) return;
        long[] gate = active.bossGate();
        // Also empty when an earlier call has already cleared this gate.
        if (gate == null || gate.length == 0) return;

        // Only clear if this was the last living boss in the room.
        AABB box = new AABB(
                room.min().m_123341_(), room.min().m_123342_(), room.min().m_123343_(),
                room.max().m_123341_() + 1, room.max().m_123342_() + 1, room.max().m_123343_() + 1);
        // Room corners are inclusive, so each max gets one added: x from 10 to 12 becomes a box
        // from 10 to 13 covering blocks 10, 11 and 12. The victim is excluded by identity, so it
        // never counts as remaining.
        List<LivingEntity> remaining = level.m_6443_(LivingEntity.class, box,
                e -> e != victim && e.m_6084_()
                        && e.getPersistentData().m_128471_("mellavio.boss_room_boss"));
        if (!remaining.isEmpty()) return;

        Map<BlockPos, BlockState> changes = new LinkedHashMap<>(gate.length);
        BlockState air = Blocks.f_50016_.m_49966_();
        for (long packed : gate) {
            BlockPos pos = BlockPos.m_122022_(packed);
            // Only write air over positions that still hold a block.
            if (!level.m_8055_(pos).m_60795_()) {
                changes.put(pos, air);
            }
        }
        // An empty map returns early inside applyChanges, so a gate that is already all air writes
        // nothing.
        BossGatePopulator.applyChanges(level, changes);

        // Idempotency: zero-out the stored data so a re-fire won't double-clear.
        state.setActiveDungeon(active.withBossGate(new long[0]));

        // The cleared count can trail the total: five gate positions with two already air log as
        // 3/5.
        MellaVio.LOGGER.info(
                "BossGateHandler: boss '{}' cleared dungeon '{}'; cleared {}/{} gate marker(s)",
                victim.m_6095_().m_20675_(), active.name(),
                changes.size(), gate.length);
    }
}
