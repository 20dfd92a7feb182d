package com.mellavio.host;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;
import com.mellavio.core.Difficulty;
import com.mellavio.loot.ChestPopulator;
import com.mellavio.mob.BossGatePopulator;
import com.mellavio.mob.BossRevealPopulator;
import com.mellavio.mob.MobPopulator;
import com.mellavio.protect.BossRoomConfinement;
import com.mellavio.storage.ActiveBossRoom;
import com.mellavio.storage.ActiveDungeon;
import com.mellavio.storage.DungeonIndexEntry;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.template.DungeonTemplate;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Server-tick state machine that fans a single dungeon activation out
 * across multiple game ticks so a large paste can't freeze the world.
 *
 * <p>Owned by {@link HostManager}; one instance is at most in flight at
 * a time. The clear, mob and chest phases have per-tick budgets pulled from
 * {@link com.mellavio.config.MellaVioConfig}.
 */
final class PendingActivation {

    /** Step phases in execution order. */
    enum Phase {
        CLEAR_PREV,
        PASTE,
        MOBS,
        CHESTS,
        BOSS,
        FINALIZE,
        DONE
    }

    private final MinecraftServer server;
    private final ServerLevel host;
    private final String name;
    private final Difficulty difficulty;
    private final DungeonTemplate template;

    /**
     * Optional hook that {@link HostManager} runs on the server tick thread once
     * this activation reaches {@link Phase#DONE}. Null for callers that don't
     * chain follow-ups.
     */
    @Nullable
    private final Runnable onComplete;

    /**
     * Captured at construction: the ActiveDungeon we're about to vacate, or null if
     * nothing was active. Drives the CLEAR_PREV phase bbox.
     */
    @Nullable private final BlockPos prevMin;
    @Nullable private final BlockPos prevMax;
    /** Linear cell index within {@link #clearVolume} where the next CLEAR_PREV tick starts. */
    private long clearCursor;
    /**
     * Total cell count of the previous box. It is 0 when nothing was active, which makes
     * CLEAR_PREV a no-op.
     */
    private final long clearVolume;

    /** Set after PASTE completes; carry forward into FINALIZE for the saved-data write. */
    @Nullable private PlacedDungeon placed;
    @Nullable private DungeonMarkerScan.Result scan;
    @Nullable private BlockPos spawnPad;
    @Nullable private ActiveBossRoom bossRoomActive;
    @Nullable private BlockPos bossRoomMin;
    @Nullable private BlockPos bossRoomMax;

    /** Cursor into {@link DungeonMarkerScan.Result#mobMarkers}; the next MOBS tick starts here. */
    private int mobsCursor;
    /** Cursor into {@link DungeonMarkerScan.Result#chestMarkers}; the next CHESTS tick starts here. */
    private int chestsCursor;

    /** Boss-reveal marker data returned by the populator; stored in the {@link ActiveDungeon}
     *  at FINALIZE. Populated by {@link #stepBoss}. */
    private long[] bossReveal = new long[0];

    /** Boss-gate marker data returned by the populator; stored in the {@link ActiveDungeon}
     *  at FINALIZE. Populated by {@link #stepBoss}. */
    private long[] bossGate = new long[0];

    /**
     * Starts at CLEAR_PREV only when a previous dungeon exists; otherwise it starts at PASTE.
     */
    private Phase phase;

    /**
     * These nanosecond timestamps feed only the per-phase and total millisecond logs.
     */
    private final long tStart = System.nanoTime();
    private long tPhaseStart = tStart;

    PendingActivation(MinecraftServer server, ServerLevel host, String name, Difficulty difficulty,
                      DungeonTemplate template, @Nullable Runnable onComplete) {
        this.server = server;
        this.host = host;
        this.name = name;
        this.difficulty = difficulty;
        this.template = template;
        this.onComplete = onComplete;

        DungeonsSavedData state = DungeonsSavedData.get(server);
        ActiveDungeon prev = state.getActiveDungeon();
        if (prev != null) {
            this.prevMin = prev.min();
            this.prevMax = prev.max();
            int sx = prevMax.m_123341_() - prevMin.m_123341_() + 1;
            int sy = prevMax.m_123342_() - prevMin.m_123342_() + 1;
            int sz = prevMax.m_123343_() - prevMin.m_123343_() + 1;
            // The cast happens before multiplying so large boxes don't overflow int. For example,
            // x 0..9, y 64..68, z 0..7 gives 10 * 5 * 8 = 400 cells.
            this.clearVolume = (long) sx * sy * sz;
            // Load all host chunks the previous AABB touches now, before
            // CLEAR_PREV starts writing blocks.
            int minCX = prevMin.m_123341_() >> 4;
            int maxCX = prevMax.m_123341_() >> 4;
            int minCZ = prevMin.m_123343_() >> 4;
            int maxCZ = prevMax.m_123343_() >> 4;
            for (int cx = minCX; cx <= maxCX; cx++) {
                for (int cz = minCZ; cz <= maxCZ; cz++) {
                    host.m_6325_(cx, cz);
                }
            }
            // Detach the previous dungeon in the same tick that queued the
            // activation, so nothing treats it as active while it's cleared.
            state.setActiveDungeon(null);
            state.setActiveBossRoom(null);
            BossRoomConfinement.reset();
            this.phase = Phase.CLEAR_PREV;
        } else {
            this.prevMin = null;
            this.prevMax = null;
            this.clearVolume = 0L;
            this.phase = Phase.PASTE;
        }
        MellaVio.LOGGER.info(
                "HostManager: queued activation of '{}' ({}); prev={}",
                name, difficulty,
                prev != null ? (prevMin.m_123344_() + ".." + prevMax.m_123344_()) : "<none>");
    }

    boolean done() {
        return phase == Phase.DONE;
    }

    @Nullable
    Runnable onComplete() {
        return onComplete;
    }

    String dungeonName() {
        return name;
    }

    /**
     * Execute one phase-step. Budgeted phases move on when their cursor
     * reaches the end.
     */
    void step() {
        // Each call runs one phase body. PASTE, BOSS and FINALIZE always finish in one tick; the
        // other phases resume from their cursor.
        switch (phase) {
            case CLEAR_PREV -> stepClearPrev();
            case PASTE      -> stepPaste();   // placeInWorld is an opaque vanilla call
            case MOBS       -> stepMobs();
            case CHESTS     -> stepChests();
            case BOSS       -> stepBoss();
            case FINALIZE   -> stepFinalize();
            case DONE       -> {} // no-op until HostManager drops the reference
        }
    }

    /** Cancel the activation mid-flight. Subsequent ticks no-op. */
    void abort() {
        MellaVio.LOGGER.warn(
                "HostManager: aborting in-flight activation of '{}' at phase {}", name, phase);
        // No saved record is left to clean up after this activation, so a previous box still being
        // cleared is cleared to the end (entities and tickets too), and a pasted region is cleared
        // and its tickets released.
        while (phase == Phase.CLEAR_PREV) stepClearPrev();
        if (placed != null) {
            DungeonPlacement.clearRegion(host, placed.min(), placed.max());
            DungeonChunkTicketManager.unload(host, placed.min(), placed.max());
        }
        // Sets DONE directly without advance(), so no timing line is logged for the cut-short
        // phase and FINALIZE never writes saved data.
        phase = Phase.DONE;
    }

    private void advance(Phase next) {
        long now = System.nanoTime();
        MellaVio.LOGGER.info("HostManager['{}']: phase {} took {} ms",
                name, phase, (now - tPhaseStart) / 1_000_000L);
        phase = next;
        tPhaseStart = now;
    }

    /**
     * Walks the prev bbox in x, y, z order in budget-sized chunks, flipping
     * non-air cells to air in place. Equivalent to the per-cell branch
     * inside {@link DungeonPlacement#clearRegion} but preserves cursor
     * state across ticks.
     */
    private void stepClearPrev() {
        if (prevMin == null || prevMax == null || clearVolume == 0L) {
            finishClearPrev();
            return;
        }
        int budget = MellaVioConfig.COMMON.activationClearCellsPerTick.get();
        int sy = prevMax.m_123342_() - prevMin.m_123342_() + 1;
        int sz = prevMax.m_123343_() - prevMin.m_123343_() + 1;
        long planeSize = (long) sy * sz;

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // For example, with a budget of 4096, a 400-cell box clears in one tick, while a
        // 10000-cell box takes three.
        long end = Math.min(clearCursor + budget, clearVolume);
        for (long i = clearCursor; i < end; i++) {
            // The index is decoded with x outermost and z innermost. With sy = 5 and sz = 8,
            // planeSize is 40, so i = 93 gives rx = 2, ry = 1, rz = 5.
            int rx = (int) (i / planeSize);
            long rest = i - (long) rx * planeSize;
            int ry = (int) (rest / sz);
            int rz = (int) (rest - (long) ry * sz);
            mp.m_122178_(prevMin.m_123341_() + rx, prevMin.m_123342_() + ry, prevMin.m_123343_() + rz);
            if (!host.m_8055_(mp).m_60795_()) {
                host.m_7731_(mp, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        clearCursor = end;
        if (clearCursor >= clearVolume) finishClearPrev();
    }

    private void finishClearPrev() {
        if (prevMin != null && prevMax != null) {
            // Entities are removed once, after every cell has been cleared, not once per budgeted
            // slice.
            AABB box = new AABB(
                    prevMin.m_123341_(), prevMin.m_123342_(), prevMin.m_123343_(),
                    prevMax.m_123341_() + 1.0, prevMax.m_123342_() + 1.0, prevMax.m_123343_() + 1.0);
            List<Entity> leftovers =
                    host.m_6443_(Entity.class, box, e -> !(e instanceof Player));
            for (Entity e : leftovers) e.m_146870_();
            // The previous region's tickets are released here; the new region's tickets are taken
            // in stepPaste.
            DungeonChunkTicketManager.unload(host, prevMin, prevMax);
            MellaVio.LOGGER.info(
                    "HostManager['{}']: cleared previous {}..{} ({} leftover entit{} discarded)",
                    name, prevMin, prevMax, leftovers.size(), leftovers.size() == 1 ? "y" : "ies");
        }
        advance(Phase.PASTE);
    }

    private void stepPaste() {
        // The anchor is read from config now, not when the activation was queued, so a config
        // change in between moves the paste.
        BlockPos anchor = DungeonPlacement.currentAnchor();
        placed = DungeonPlacement.place(host, anchor, template);

        // Prefer the marker index baked into the template.
        DungeonMarkerScan.MarkerIndex idx = template.markerIndex();
        if (idx != null) {
            this.scan = DungeonMarkerScan.fromIndex(idx, placed.min());
        } else {
            // Fallback for templates without an index: scan the placed volume now.
            MellaVio.LOGGER.warn(
                    "HostManager['{}']: template has no pre-baked marker index (captured pre-1.0.4); "
                            + "falling back to runtime O(volume) scan. Re-capture to skip.", name);
            // This scan covers the whole placed volume in this one tick.
            this.scan = DungeonMarkerScan.scan(host, placed.min(), placed.max());
        }

        // Spawn-pad resolution: allow 0 or 1; on ≥2 wipe the pasted region
        // synchronously and abort.
        try {
            this.spawnPad = DungeonPlacement.resolveSpawnPad(placed.name(), this.scan.spawnPads);
        } catch (DungeonPlacement.DuplicateSpawnPadException e) {
            HostManager.recordDuplicateSpawnPad(e.getMessage());
            MellaVio.LOGGER.error(
                    "HostManager['{}']: duplicate spawn pad after paste; clearing region and aborting",
                    name);
            // This clear runs synchronously and ignores the per-tick budget, so no pasted blocks
            // outlive the abort.
            DungeonPlacement.clearRegion(host, placed.min(), placed.max());
            DungeonsSavedData state = DungeonsSavedData.get(server);
            state.setActiveDungeon(null);
            state.setActiveBossRoom(null);
            // The phase is set directly instead of via advance(). HostManager still runs
            // onComplete for this outcome.
            this.phase = Phase.DONE;
            return;
        }

        // Tickets are taken only after the spawn pad check passes, so an aborted paste never holds
        // them.
        DungeonChunkTicketManager.load(host, placed.min(), placed.max());

        // Boss room bounds: the index entry's offsets applied to the current paste origin.
        DungeonsSavedData state = DungeonsSavedData.get(server);
        DungeonIndexEntry entry = state.index().get(name);
        // With no index entry or no boss room, the bounds stay null and MobPopulator receives
        // nulls.
        if (entry != null && entry.hasBossRoom()) {
            bossRoomMin = placed.min().m_121955_(entry.bossOffsetMin());
            bossRoomMax = placed.min().m_121955_(entry.bossOffsetMax());
            bossRoomActive = new ActiveBossRoom(
                    name, bossRoomMin, bossRoomMax);
        }

        advance(Phase.MOBS);
    }

    private void stepMobs() {
        if (scan == null) { advance(Phase.CHESTS); return; }

        int budget = MellaVioConfig.COMMON.activationMobMarkersPerTick.get();
        int total = scan.mobMarkers.size();
        // For example, 250 markers with a budget of 100 take three ticks: 100, 100, then 50. Zero
        // markers advance at once.
        int end = Math.min(mobsCursor + budget, total);
        if (end > mobsCursor) {
            List<DungeonMarkerScan.TieredMarker> slice = scan.mobMarkers.subList(mobsCursor, end);
            MobPopulator.populate(host, slice, bossRoomMin, bossRoomMax, name, difficulty);
            mobsCursor = end;
        }
        if (mobsCursor >= total) advance(Phase.CHESTS);
    }

    private void stepChests() {
        if (scan == null) { advance(Phase.BOSS); return; }

        int budget = MellaVioConfig.COMMON.activationChestMarkersPerTick.get();
        int total = scan.chestMarkers.size();
        int end = Math.min(chestsCursor + budget, total);
        if (end > chestsCursor) {
            List<DungeonMarkerScan.TieredMarker> slice = scan.chestMarkers.subList(chestsCursor, end);
            ChestPopulator.populate(host, slice, name, difficulty);
            chestsCursor = end;
        }
        if (chestsCursor >= total) advance(Phase.BOSS);
    }

    private void stepBoss() {
        // Populate the boss-reveal and boss-gate markers in one step.
        if (scan != null) {
            // Not budgeted: all boss-reveal and boss-gate markers are handled in this tick.
            bossReveal = BossRevealPopulator.populate(host, scan.bossRevealMarkers);
            bossGate = BossGatePopulator.populate(host, scan.bossGateMarkers);
        }

        advance(Phase.FINALIZE);
    }

    private void stepFinalize() {
        // Without a placed dungeon nothing is written, and saved data stays as the constructor or
        // abort left it.
        if (placed == null) { advance(Phase.DONE); return; }
        DungeonsSavedData state = DungeonsSavedData.get(server);

        ActiveDungeon active = new ActiveDungeon(
                placed.name(), difficulty, placed.min(), placed.max(), spawnPad,
                bossReveal, bossGate);
        // The new dungeon becomes active only here, after all population, so nothing sees a
        // half-populated dungeon as active.
        state.setActiveDungeon(active);

        // May be null, which clears any boss-room pointer.
        state.setActiveBossRoom(bossRoomActive);
        // Reset confinement state left over from a prior activation.
        BossRoomConfinement.reset();

        long totalMs = (System.nanoTime() - tStart) / 1_000_000L;
        MellaVio.LOGGER.info(
                "HostManager: activation of '{}' ({}) complete in {} ms (spawnPad={}, bossRoom={})",
                name, difficulty, totalMs, spawnPad,
                bossRoomActive != null ? (bossRoomMin.m_123344_() + ".." + bossRoomMax.m_123344_()) : "<none>");
        advance(Phase.DONE);
    }

}
