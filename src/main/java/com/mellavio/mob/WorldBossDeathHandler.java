/*
 * Handles server-side living deaths: when the dead entity carries the world-boss flag, it
 * broadcasts a gold chat line naming the boss's block position and dimension, then passes the boss
 * UUID to WorldBossChunkLoader.release.
 */
package com.mellavio.mob;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * World-boss death announcer — server-wide chat line when any entity tagged
 * {@link MobPopulator#WORLD_BOSS_TAG} dies, then releases the boss's
 * forced chunks.
 */
@Mod.EventBusSubscriber(modid = "mellavio")
public final class WorldBossDeathHandler {

    private WorldBossDeathHandler() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (!victim.getPersistentData().m_128471_(MobPopulator.WORLD_BOSS_TAG)) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        // Built from the victim's block coordinates and dimension id, e.g. "The boss at 10, 64, -3
        // in minecraft:overworld has been slain!".
        Component msg = Component.m_237113_(
                "The boss at "
                        + victim.m_20183_().m_123341_() + ", "
                        + victim.m_20183_().m_123342_() + ", "
                        + victim.m_20183_().m_123343_()
                        + " in " + level.m_46472_().m_135782_()
                        + " has been slain!")
                .m_130940_(ChatFormatting.GOLD);
        // Releasing here removes the UUID from the loader's held map at once, so its next tick
        // finds nothing left for this boss; an unknown UUID is a no-op.
        server.m_6846_().m_240416_(msg, false);
        // Drop the boss's force-chunk hold so the ticket pool stays clean.
        WorldBossChunkLoader.release(server, victim.m_20148_());
    }
}
