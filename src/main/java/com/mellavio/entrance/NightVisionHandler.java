package com.mellavio.entrance;

import com.mellavio.config.MellaVioConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Grants Night Vision to players while they're inside the host dimension; on
 * exit, restores their pre-entry effect with the time spent in the dungeon
 * subtracted off.
 *
 * <p>{@link #onEnter(ServerPlayer)} / {@link #onExit(ServerPlayer)} are called
 * directly by {@link EntranceService} around its teleports. Death and logout
 * only drop the bookkeeping; nothing is re-granted automatically on rejoin.
 */
@Mod.EventBusSubscriber(modid = "mellavio")
public final class NightVisionHandler {

    /** Game ticks between entering and the delayed night vision apply. */
    private static final int APPLY_DELAY_TICKS = 5;

    /**
     * prevDurationTicks is 0 when nothing is to be restored. entryGameTime uses the same clock
     * that onExit and onServerTick read.
     */
    private record NvEntry(int prevDurationTicks, int prevAmplifier, long entryGameTime) {}

    private static final Map<UUID, NvEntry> entries = new HashMap<>();
    /** uuid → server-game-time at which the delayed apply should fire. */
    private static final Map<UUID, Long> applyAt = new HashMap<>();

    private NightVisionHandler() {}

    /**
     * Snapshot any finite pre-entry night vision, clear it, and schedule an
     * infinite night vision apply {@link #APPLY_DELAY_TICKS} ticks later.
     * Does nothing if dungeon night vision is disabled in the config.
     */
    public static void onEnter(ServerPlayer player) {
        // When disabled no snapshot is stored, so onExit later returns early and leaves night
        // vision untouched.
        if (!MellaVioConfig.COMMON.dungeonNightVision.get()) return;
        UUID id = player.m_20148_();
        long now = player.f_8924_.m_129783_().m_46467_();
        MobEffectInstance prev = player.m_21124_(MobEffects.f_19611_);
        // Only positive durations are snapshotted. A non-positive pre-entry effect is still
        // cleared below but recorded as 0, so it isn't restored on exit.
        boolean hadFinite = prev != null && prev.m_19557_() > 0;
        int prevDur = hadFinite ? prev.m_19557_() : 0;
        int prevAmp = hadFinite ? prev.m_19564_() : 0;

        // Clear any pre-existing night vision before the delayed apply.
        if (prev != null) {
            player.m_21195_(MobEffects.f_19611_);
        }
        // Entering again before exiting overwrites the snapshot with the current state.
        entries.put(id, new NvEntry(prevDur, prevAmp, now));
        // Example: entering at game time 1000 fires the apply at the first server tick end where
        // time is at least 1005.
        applyAt.put(id, now + APPLY_DELAY_TICKS);
    }

    /**
     * Cancel any pending entry-apply, clear night vision, and re-apply the
     * residual of the pre-entry duration if there was one.
     * Only call on a real dim exit.
     */
    public static void onExit(ServerPlayer player) {
        UUID id = player.m_20148_();
        // Cancel any pending apply that hasn't fired yet — otherwise the
        // delayed send would re-add infinite night vision after we clear it here.
        applyAt.remove(id);
        NvEntry e = entries.remove(id);
        // With no snapshot (config off at entry, or dropped by death or logout), only an infinite
        // night vision while the config is on, the kind granted inside and kept by the game across
        // a rejoin, is cleared.
        if (e == null) {
            MobEffectInstance granted = player.m_21124_(MobEffects.f_19611_);
            if (MellaVioConfig.COMMON.dungeonNightVision.get() && granted != null && granted.m_19557_() == -1) {
                player.m_21195_(MobEffects.f_19611_);
            }
            return;
        }

        // Always start clean; this removes the night vision we granted.
        player.m_21195_(MobEffects.f_19611_);

        if (e.prevDurationTicks() <= 0) return; // no real prior pot, leave clean

        long now = player.f_8924_.m_129783_().m_46467_();
        // Clamped at 0 in case the clock reads earlier than the entry time.
        long elapsed = Math.max(0, now - e.entryGameTime());
        // Example: 1200 ticks of prior effect with 300 spent inside restores 900; with 1500 spent
        // inside, nothing is restored.
        int remaining = (int) Math.max(0, e.prevDurationTicks() - elapsed);
        if (remaining > 0) {
            // The amplifier comes from the snapshot; the ambient and visibility flags are fixed,
            // not copied from the old effect.
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19611_, remaining, e.prevAmplifier(),
                    false, /*showParticles=*/true, /*showIcon=*/true));
        }
    }

    /**
     * Every server tick, flush any pending delayed apply whose deadline
     * has passed.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (applyAt.isEmpty()) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        long now = server.m_129783_().m_46467_();
        Iterator<Map.Entry<UUID, Long>> it = applyAt.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            // A later deadline waits; a deadline equal to now fires.
            if (entry.getValue() > now) continue;
            ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
            if (p != null) {
                // -1 duration so the effect never expires while the player
                // is mid-dungeon — onExit clears it explicitly.
                p.m_7292_(new MobEffectInstance(
                        MobEffects.f_19611_, -1, 0,
                        false, /*showParticles=*/false, /*showIcon=*/true));
            }
            // If the player went offline before the apply fired, drop the
            // pending apply; the snapshot in entries stays for exit cleanup.
            it.remove();
        }
    }

    /** Death → cancel any pending apply and drop entry state. */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID id = sp.m_20148_();
        applyAt.remove(id);
        // With the snapshot dropped, a later onExit for this player clears and restores nothing.
        entries.remove(id);
    }

    /**
     * Disconnect → cancel any pending apply and drop entry state. We do
     * NOT attempt to recover effect state on rejoin — the next dungeon
     * entry will re-grant the buff fresh.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        applyAt.remove(id);
        entries.remove(id);
    }
}
