package com.mellavio.entrance;

import com.mellavio.config.MellaVioConfig;
import com.mellavio.core.MarkerPalette;
import com.mellavio.host.RotationManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Player tick handler. Every few ticks, check whether a player stands on an
 * entrance trigger inside a registered entrance chunk (or on an exit pad in
 * the host dimension) and warp them, with a small per-player cooldown so the
 * player doesn't bounce between dimensions.
 */
@Mod.EventBusSubscriber(modid = "mellavio")
public final class EntranceTickHandler {

    /**
     * Compared against the server's tick counter, which a respawn (a new player object whose own
     * counter starts at 0) does not restart.
     */
    private static final int COOLDOWN_TICKS = 40; // ~2 s
    private static final int SCAN_INTERVAL_TICKS = 5; // 4 Hz scan
    private static final Map<UUID, Integer> cooldownUntil = new HashMap<>();

    private EntranceTickHandler() {}

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Keeps the map from growing with departed players; a rejoining player starts with no
        // cooldown.
        cooldownUntil.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and server players are handled, so the client-side tick never warps.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Each player is checked on every fifth tick of their own counter, so scans are staggered
        // between players.
        if (player.f_19797_ % SCAN_INTERVAL_TICKS != 0) return;

        UUID id = player.m_20148_();
        // Cooldown check before we even touch level state.
        Integer until = cooldownUntil.get(id);
        if (until != null) {
            if (player.f_8924_.m_129921_() < until) return;
            cooldownUntil.remove(id);
        }

        ResourceKey<Level> hostDim = EntranceService.hostDimensionKey();
        ResourceKey<Level> here = player.m_9236_().m_46472_();
        ServerLevel level = player.m_284548_();

        // A pad counts whether the player stands in its block or directly on top of it.
        BlockState feet = level.m_8055_(player.m_20183_());
        BlockState below = level.m_8055_(player.m_20183_().m_7495_());

        // Player in the host dim: only exit pads can warp them out.
        if (hostDim != null && here.equals(hostDim)) {
            // With no host key configured this branch is skipped and every dimension is treated as
            // normal.
            if (!(MarkerPalette.isExitPad(feet)
                    || MarkerPalette.isExitPad(below))) return;
            // A failed exit sets no cooldown, so it is retried on the next scan.
            if (EntranceService.teleportOutOfDungeon(player)) {
                cooldownUntil.put(id, player.f_8924_.m_129921_() + COOLDOWN_TICKS);
            }
            return;
        }

        // Player in a normal dim: standing on a trigger block inside a
        // registered entrance chunk warps them in.
        BlockPos pos = player.m_20183_();
        int cx = pos.m_123341_() >> 4;
        int cz = pos.m_123343_() >> 4;
        String entrance = EntranceService.findEntranceAt(player.f_8924_, here, cx, cz);
        if (entrance == null) return;
        if (!(MarkerPalette.isEntranceTrigger(feet)
                || MarkerPalette.isEntranceTrigger(below))) return;

        // Pre-rotation cooldown — block new entries when a rotation is about
        // to fire so the player has time to exit before the host dim rebuilds.
        long secsUntilRotation = RotationManager.secondsUntilNext(player.f_8924_);
        long cooldownWindow = MellaVioConfig.COMMON.preRotationCooldownSeconds.get();
        // A negative value never blocks entry; 0 up to the window blocks it, inclusive.
        if (secsUntilRotation >= 0 && secsUntilRotation <= cooldownWindow) {
            player.m_213846_(Component.m_237113_("[mellavio] dungeon rotates in "
                    + secsUntilRotation + "s — try again after the rotation")
                    .m_130940_(ChatFormatting.YELLOW));
            // Also throttles the warning to one message per cooldown.
            cooldownUntil.put(id, player.f_8924_.m_129921_() + COOLDOWN_TICKS);
            return;
        }

        // On failure no cooldown is set, so the attempt, and any error message, repeats every scan
        // while the player stays on the trigger.
        if (EntranceService.teleportIntoDungeon(player)) {
            cooldownUntil.put(id, player.f_8924_.m_129921_() + COOLDOWN_TICKS);
        }
    }
}
