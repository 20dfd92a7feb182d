package com.mellavio.host;

import com.mellavio.MellaVio;
import com.mellavio.core.Difficulty;
import com.mellavio.entrance.EntranceService;
import com.mellavio.protect.BossRoomConfinement;
import com.mellavio.storage.ActiveDungeon;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.template.DungeonStore;
import com.mellavio.template.DungeonTemplate;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Single entrypoint for "swap the active dungeon": activation via
 * {@link #activate(MinecraftServer, String, Difficulty)} and teardown via
 * {@link #deactivate(MinecraftServer)}.
 *
 * <p>Activation clears the previous dungeon's bounding box if one was active,
 * pastes the new one, and updates {@link DungeonsSavedData#getActiveDungeon}.
 * The clear completes before the paste begins.
 */
public final class HostManager {

    /**
     * Every value except OK is returned synchronously. These values leave saved data and any
     * pending activation untouched.
     */
    public enum Result {
        /** Activation queued. */
        OK,
        /** The host dimension isn't loaded. */
        NO_HOST_DIM,
        /** No template file with that name. */
        NO_TEMPLATE_FILE,
        /** Failure reading or parsing the .nbt. */
        READ_FAILED,
        /** Template carries more than one {@code cnc_dungeons:spawn_pad} marker; aborted before
         *  paste. Details land in {@link #lastDuplicateSpawnPadMessage}. */
        DUPLICATE_SPAWN_PAD,
        /** A previous activation is still in flight on the server tick. */
        BUSY
    }

    /** Detail message of the most recent {@link Result#DUPLICATE_SPAWN_PAD} failure. Left
     *  untouched by other outcomes so a caller can still read the last real duplicate after
     *  an unrelated success. */
    private static String lastDuplicateSpawnPadMessage = "";

    public static String lastDuplicateSpawnPadMessage() {
        return lastDuplicateSpawnPadMessage;
    }

    /**
     * Package-private so PendingActivation can record a duplicate found after the paste, when no
     * Result can be returned any more.
     */
    static void recordDuplicateSpawnPad(String message) {
        lastDuplicateSpawnPadMessage = message;
    }

    private HostManager() {}

    /**
     * At-most-one in-flight activation. Activation is fanned out across
     * server ticks so a large dungeon doesn't freeze the world — see
     * {@link PendingActivation} and {@link #onServerTick(MinecraftServer)}.
     */
    @Nullable
    private static PendingActivation pending;

    /**
     * Activate {@code name} at {@code difficulty}. The previous active dungeon (if any)
     * is cleared, the new dungeon is pasted and {@link DungeonsSavedData} updated.
     * The caller is responsible for player teleports.
     *
     * <p><b>Async.</b> Returns {@link Result#OK} synchronously once the
     * activation has been queued. Block placement and marker population run
     * incrementally over subsequent server ticks; the activation is fully
     * complete ({@link DungeonsSavedData#getActiveDungeon} non-null) only
     * after {@link #onServerTick} drives it through {@code FINALIZE}.
     */
    public static Result activate(MinecraftServer server, String name, Difficulty difficulty) {
        return activate(server, name, difficulty, null);
    }

    /**
     * Async activation entry point. Kicks off the multi-tick pipeline and
     * returns immediately. See {@link #activate(MinecraftServer, String, Difficulty)}.
     *
     * @param onComplete run once on the server tick when the pipeline reaches
     *                   {@code DONE}; may be {@code null}.
     */
    public static Result activate(MinecraftServer server, String name, Difficulty difficulty,
                                  @Nullable Runnable onComplete) {
        // BUSY is checked before the template is read, so a rejected request never parses a file.
        ServerLevel host = EntranceService.hostLevel(server);
        if (host == null) return Result.NO_HOST_DIM;
        if (!DungeonStore.exists(server, name)) return Result.NO_TEMPLATE_FILE;
        if (pending != null) return Result.BUSY;

        // Read + parse the template here, synchronously; it doesn't touch the host dim.
        DungeonTemplate template;
        try {
            CompoundTag root = DungeonStore.readRaw(server, name);
            // The file passed exists() but readRaw produced nothing. This is reported as missing,
            // not as a read failure.
            if (root == null) return Result.NO_TEMPLATE_FILE;
            template = DungeonTemplate.load(host, root);
        } catch (IOException | RuntimeException e) {
            MellaVio.LOGGER.error("Failed to load template '{}'", name, e);
            return Result.READ_FAILED;
        }

        // Fast-fail: a template with ≥2 pre-baked spawn pads is rejected
        // before the multi-tick pipeline starts.
        DungeonMarkerScan.MarkerIndex idx = template.markerIndex();
        // Only templates with a marker index can be rejected here. Index-less templates are
        // checked after the paste in PendingActivation.stepPaste, which then clears the pasted
        // region.
        if (idx != null && idx.spawnPads.length > 1) {
            String msg = "Dungeon '" + name + "' template has " + idx.spawnPads.length
                    + " spawn-pad markers; only one is allowed.";
            MellaVio.LOGGER.error(msg);
            lastDuplicateSpawnPadMessage = msg;
            return Result.DUPLICATE_SPAWN_PAD;
        }

        // The constructor detaches any previous dungeon, so getActiveDungeon() is null from here
        // until FINALIZE.
        pending = new PendingActivation(server, host, name, difficulty, template, onComplete);
        return Result.OK;
    }

    /** Whether an activation is currently in flight. */
    public static boolean isActivating() {
        return pending != null;
    }

    /** Drives any pending activation forward by one step. */
    public static void onServerTick(MinecraftServer server) {
        if (pending == null) return;
        try {
            // abort() clears what the activation touched and sets the phase to DONE, so a crashed
            // step still reaches the done() check below and is dropped in this same tick.
            pending.step();
        } catch (RuntimeException e) {
            MellaVio.LOGGER.error("HostManager: pending activation crashed", e);
            pending.abort();
        }
        if (pending.done()) {
            PendingActivation p = pending;
            // The reference is cleared before the callback runs, so the callback can start a new
            // activation without getting BUSY.
            pending = null;
            // Runs once the activation reaches DONE, whether it finished or was aborted.
            Runnable cb = p.onComplete();
            if (cb != null) {
                try {
                    // Callback exceptions are logged and swallowed so they can't escape the server
                    // tick.
                    cb.run();
                } catch (RuntimeException e) {
                    MellaVio.LOGGER.error(
                            "HostManager: onComplete callback for '{}' threw", p.dungeonName(), e);
                }
            }
        }
    }

    /**
     * Re-activates the persisted {@link ActiveDungeon} when
     * {@link DungeonPlacement#currentAnchor()} differs from its min corner,
     * so a changed spawn position doesn't leave the dungeon at the old origin.
     *
     * <p>Difficulty is reused from the persisted active dungeon. A non-OK
     * result is only logged: the dungeon stays at its old origin.
     *
     * <p>Returns once the underlying {@link #activate} call has queued. The
     * actual paste happens over the next several server ticks.
     */
    public static void repasteIfAnchorChanged(MinecraftServer server) {
        if (server == null) return;
        DungeonsSavedData state = DungeonsSavedData.get(server);
        ActiveDungeon prev = state.getActiveDungeon();
        if (prev == null) return;
        BlockPos target = DungeonPlacement.currentAnchor();
        // place() puts the min corner at the anchor, so equality means the dungeon already sits at
        // the configured spawn.
        if (prev.min().equals(target)) return;
        MellaVio.LOGGER.info(
                "repasteIfAnchorChanged: anchor moved {} -> {}, re-activating '{}'",
                prev.min(), target, prev.name());
        // While another activation is in flight this returns BUSY. The move is then only logged,
        // and nothing here retries it.
        Result r = activate(server, prev.name(), prev.difficulty());
        if (r != Result.OK) {
            MellaVio.LOGGER.warn("repasteIfAnchorChanged: re-activate of '{}' returned {}",
                    prev.name(), r);
        }
    }

    /**
     * Clears the active dungeon's bounding box (filling it with air) and removes
     * the {@link ActiveDungeon} pointer from saved data. No-op if nothing is active.
     *
     * <p>If an activation is in flight, it's cancelled first.
     */
    @Nullable
    public static ActiveDungeon deactivate(MinecraftServer server) {
        // The in-flight activation is cancelled first so a later tick can't run FINALIZE and write
        // an ActiveDungeon after this call clears it.
        if (pending != null) {
            MellaVio.LOGGER.warn(
                    "HostManager.deactivate: cancelling in-flight activation of '{}'",
                    pending.dungeonName());
            pending.abort();
            pending = null;
        }
        DungeonsSavedData state = DungeonsSavedData.get(server);
        ActiveDungeon prev = state.getActiveDungeon();
        if (prev == null) return null;
        ServerLevel host = EntranceService.hostLevel(server);
        if (host != null) {
            DungeonPlacement.clearRegion(host, prev.min(), prev.max());
            DungeonChunkTicketManager.unload(host, prev.min(), prev.max());
        } else {
            MellaVio.LOGGER.warn(
                    "deactivate: host dim not loaded; skipping region clear");
        }
        state.setActiveDungeon(null);
        // The active-boss-room pointer is meaningless without an active dungeon.
        state.setActiveBossRoom(null);
        BossRoomConfinement.reset();
        return prev;
    }
}
