package com.mellavio.host;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;
import com.mellavio.core.Difficulty;
import com.mellavio.entrance.EntranceService;
import com.mellavio.storage.ActiveDungeon;
import com.mellavio.storage.DungeonsSavedData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Drives dungeon auto-rotation from the server tick.
 *
 * <p>State machine (per scheduled deadline):
 * <ol>
 *   <li>at {@code deadline - warningSeconds}: system-chat broadcast warning</li>
 *   <li>at {@code deadline}: kill all players inside the live dungeon region, activate a new
 *       dungeon via {@link HostManager}, reschedule</li>
 * </ol>
 */
public final class RotationManager {
    private static final Random RNG = new Random();
    private static final int CHECK_PERIOD_TICKS = 20;        // 1 Hz
    private static final int REMINDER_INTERVAL_SECONDS = 15;

    private static int tickCounter = 0;
    private static boolean warningBroadcast = false;
    /** Seconds elapsed since the current warning window started; -1 = not in warning window. */
    private static int reminderSecondsElapsed = -1;

    /**
     * Shuffle-without-replacement queue of dungeon names. Kept in memory only, so it starts
     * empty again after a restart.
     */
    private static final Deque<String> rotationQueue = new ArrayDeque<>();

    private RotationManager() {}

    /** Called every server tick; throttles to 1 Hz internally. */
    public static void onServerTick(MinecraftServer server) {
        // Pre-increment means the body runs on every 20th call; the reset starts the next 20-call
        // wait.
        if (++tickCounter < CHECK_PERIOD_TICKS) return;
        tickCounter = 0;

        DungeonsSavedData state = DungeonsSavedData.get(server);
        // Read from the overworld clock, the same one scheduleNext stores deadlines against.
        long now = server.m_129783_().m_46467_();
        long next = state.getNextRotationTick();

        // Zero is the "unscheduled" value; secondsUntilNext reports -1 for it.
        if (next == 0L) {
            // first run or schedule was cleared — kick off the cycle now
            scheduleNext(server);
            return;
        }

        // Can be negative when the deadline passed while nothing was checking; the rotation then
        // fires on this check without any warning.
        long ticksRemaining = next - now;
        // Seconds to ticks at 20 per second, e.g. 30 s gives 600 ticks; the 20L keeps the product
        // a long.
        long warningTicks = MellaVioConfig.COMMON.preRotationWarningSeconds.get() * 20L;
        // The window excludes zero and below, so the check that rotates also leaves the window and
        // resets the reminder counter.
        boolean inWarningWindow = ticksRemaining > 0 && ticksRemaining <= warningTicks;

        // Sent at most once per deadline; rotate and scheduleNext clear the flag.
        if (!warningBroadcast && inWarningWindow) {
            // Floor division, clamped so the message never reads "0s", e.g. 599 ticks gives 29 s
            // and 15 ticks gives 1 s.
            broadcastWarning(server, Math.max(1, ticksRemaining / 20));
            warningBroadcast = true;
        }

        // Periodic reminder to players currently in the dungeon. Independent of the system
        // chat warning so stragglers / re-entrants get reminded after the global once fires.
        if (inWarningWindow) {
            // The first second in the window only sets 0, so no reminder lands on the same check
            // as the global warning.
            if (reminderSecondsElapsed < 0) reminderSecondsElapsed = 0;
            else reminderSecondsElapsed++;
            // Counts checks, which equal seconds only because checks run at 1 Hz; with a 60 s
            // window reminders fire at 15, 30 and 45.
            if (reminderSecondsElapsed > 0 && reminderSecondsElapsed % REMINDER_INTERVAL_SECONDS == 0) {
                broadcastInDungeonReminder(server, Math.max(1, ticksRemaining / 20));
            }
        } else {
            reminderSecondsElapsed = -1;
        }

        // Uses <= 0 so an overdue deadline still rotates.
        if (ticksRemaining <= 0) {
            rotate(server, "scheduled");
        }
    }

    /** Force an immediate rotation. Resets the schedule. */
    public static String rotate(MinecraftServer server, String reason) {
        DungeonsSavedData state = DungeonsSavedData.get(server);

        // Still reschedules, otherwise the deadline stays overdue and this warning would repeat
        // every second.
        if (state.index().isEmpty()) {
            MellaVio.LOGGER.warn("RotationManager[{}]: no dungeons in index, rescheduling without rotating", reason);
            scheduleNext(server);
            warningBroadcast = false;
            reminderSecondsElapsed = -1;
            return null;
        }

        // Runs before activate so it clears the region recorded as active at this moment.
        killPlayers(server);

        // The index is non-empty here, which the queue logic relies on to yield a name.
        String pick = pickRandomDungeon(state);
        Difficulty difficulty = pickRandomDifficulty();
        HostManager.Result result = HostManager.activate(server, pick, difficulty,
                () -> broadcastSpawn(server, pick, difficulty));
        MellaVio.LOGGER.info("RotationManager[{}]: queued '{}' ({}) -> {}", reason, pick, difficulty, result);

        // Rescheduled whatever the result, so a failed activation waits a full interval before the
        // next try.
        scheduleNext(server);
        warningBroadcast = false;
        reminderSecondsElapsed = -1;
        // Only an OK activation returns the name; any other result or an empty index returns null.
        return result == HostManager.Result.OK ? pick : null;
    }

    /** Set the next rotation for {@code now + rotationIntervalSeconds}. */
    public static void scheduleNext(MinecraftServer server) {
        DungeonsSavedData state = DungeonsSavedData.get(server);
        long now = server.m_129783_().m_46467_();
        // Cast before multiplying so large settings don't overflow int, e.g. 1800 s gives 36000
        // ticks.
        long interval = (long) MellaVioConfig.COMMON.rotationIntervalSeconds.get() * 20L;
        state.setNextRotationTick(now + interval);
        warningBroadcast = false;
    }

    public static long secondsUntilNext(MinecraftServer server) {
        DungeonsSavedData state = DungeonsSavedData.get(server);
        long next = state.getNextRotationTick();
        if (next == 0L) return -1;
        long now = server.m_129783_().m_46467_();
        // Overdue reports 0, not a negative value; 39 ticks left floors to 1 s.
        return Math.max(0, (next - now) / 20L);
    }

    /**
     * Pull the next name from a shuffle-without-replacement queue. On empty, refill from the
     * current registry index shuffled — biased to avoid putting the currently-active dungeon at
     * the head, so a single-dungeon option is still re-picked but multi-dungeon options never
     * roll the same building twice in a row across a refill boundary.
     */
    private static String pickRandomDungeon(DungeonsSavedData state) {
        Set<String> known = state.index().keySet();
        ActiveDungeon active = state.getActiveDungeon();
        String activeName = active != null ? active.name() : null;

        // drop deleted/renamed entries the registry no longer knows about
        rotationQueue.removeIf(n -> !known.contains(n));

        if (rotationQueue.isEmpty()) {
            refillQueue(known, activeName);
        }

        // Never null: the index is non-empty, so the refill above always adds at least one name.
        String pick = rotationQueue.pollFirst();
        // if the head is the active dungeon, take the next one and push it to the back;
        // a lone remaining entry is re-picked.
        if (activeName != null && pick.equals(activeName) && !rotationQueue.isEmpty()) {
            String swap = rotationQueue.pollFirst();
            rotationQueue.addLast(pick);
            pick = swap;
        }
        return pick;
    }

    private static void refillQueue(Set<String> known, @Nullable String activeName) {
        List<String> names = new ArrayList<>(known);
        Collections.shuffle(names, RNG);
        // if the active dungeon ended up at the head, swap it with the tail to push it late
        if (activeName != null && names.size() > 1 && names.get(0).equals(activeName)) {
            // Only the head is checked; with a single name there is nothing to swap, so it is
            // picked again.
            Collections.swap(names, 0, names.size() - 1);
        }
        rotationQueue.addAll(names);
    }

    private static Difficulty pickRandomDifficulty() {
        Difficulty[] all = Difficulty.values();
        return all[RNG.nextInt(all.length)];
    }

    private static void killPlayers(MinecraftServer server) {
        ResourceKey<Level> hostKey = EntranceService.hostDimensionKey();
        // Without a host dimension or level there is nobody to clear.
        if (hostKey == null) return;
        ServerLevel host = server.m_129880_(hostKey);
        if (host == null) return;

        ActiveDungeon active = DungeonsSavedData.get(server).getActiveDungeon();
        if (active == null) return;
        // min and max are inclusive block corners; +1 on max, e.g. max x 10 gives 11, covers
        // positions 10.0 up to just under 11.0.
        BlockPos min = active.min();
        BlockPos max = active.max();
        // inclusive max-corner — AABB contains the +1 to capture the boundary block
        AABB region = new AABB(
                min.m_123341_(), min.m_123342_(), min.m_123343_(),
                max.m_123341_() + 1.0, max.m_123342_() + 1.0, max.m_123343_() + 1.0
        );

        int killed = 0;
        int evicted = 0;
        // copy: kill / teleport mutates the player list mid-iteration
        for (ServerPlayer p : new ArrayList<>(host.m_6907_())) {
            // Tests the player's position point only, not the whole hitbox.
            if (!region.m_82393_(p.m_20185_(), p.m_20186_(), p.m_20189_())) continue;
            // invulnerable players are teleported out instead of killed
            if (p.m_150110_().f_35934_) {
                if (!EntranceService.teleportOutOfDungeon(p)) {
                    // teleport service refused: last resort, send them to the overworld spawn
                    fallbackEvict(server, p);
                }
                // Counted whether the teleport service or the fallback moved them.
                evicted++;
                continue;
            }
            // kill via out-of-world damage
            p.m_6469_(p.m_269291_().m_287172_(), Float.MAX_VALUE);
            killed++;
        }
        if (killed + evicted > 0) {
            MellaVio.LOGGER.info("RotationManager: killed {} player(s), evicted {} invulnerable player(s) inside dungeon region", killed, evicted);
        }
    }

    private static void fallbackEvict(MinecraftServer server, ServerPlayer p) {
        ServerLevel overworld = server.m_129783_();
        var spawn = overworld.m_220360_();
        // +0.5 centres the player on the spawn block horizontally; facing is kept.
        p.m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, p.m_146908_(), p.m_146909_());
        MellaVio.LOGGER.info("RotationManager: {} had no return point; sent to overworld spawn",
                p.m_36316_().getName());
    }

    private static void broadcastWarning(MinecraftServer server, long secondsLeft) {
        Component msg = Component.m_237113_("[mellavio] dungeon rotates in " + secondsLeft + "s")
                .m_130940_(ChatFormatting.YELLOW);
        server.m_6846_().m_240416_(msg, false);
    }

    private static void broadcastSpawn(MinecraftServer server, String name, Difficulty difficulty) {
        Component msg = Component.m_237113_("[mellavio] A new " + difficulty.name() + " dungeon has spawned: " + name)
                .m_130940_(ChatFormatting.GREEN);
        server.m_6846_().m_240416_(msg, false);
    }

    /**
     * Reminder sent only to players currently inside the dungeon's bbox.
     * Distinct from {@link #broadcastWarning} so stragglers / mid-warning joiners are also
     * pinged once per interval until the rotation fires. Skips entirely when the host level
     * has no players.
     */
    private static void broadcastInDungeonReminder(MinecraftServer server, long secondsLeft) {
        ResourceKey<Level> hostKey = EntranceService.hostDimensionKey();
        if (hostKey == null) return;
        ServerLevel host = server.m_129880_(hostKey);
        if (host == null || host.m_6907_().isEmpty()) return;

        ActiveDungeon active = DungeonsSavedData.get(server).getActiveDungeon();
        if (active == null) return;
        BlockPos min = active.min();
        BlockPos max = active.max();
        // Must match the region built in killPlayers so exactly the players about to be killed get
        // reminded.
        AABB region = new AABB(
                min.m_123341_(), min.m_123342_(), min.m_123343_(),
                max.m_123341_() + 1.0, max.m_123342_() + 1.0, max.m_123343_() + 1.0
        );

        Component msg = Component.m_237113_("[mellavio] dungeon rotates in " + secondsLeft + "s — leave before it wipes")
                .m_130940_(ChatFormatting.YELLOW);

        for (ServerPlayer p : host.m_6907_()) {
            if (region.m_82393_(p.m_20185_(), p.m_20186_(), p.m_20189_())) {
                p.m_213846_(msg);
            }
        }
    }
}
