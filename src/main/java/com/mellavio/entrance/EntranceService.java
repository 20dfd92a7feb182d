package com.mellavio.entrance;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;
import com.mellavio.config.ConfigCache;
import com.mellavio.core.MarkerPalette;
import com.mellavio.storage.ActiveDungeon;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.EntranceChunk;
import com.mellavio.storage.EntranceMemory;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Public façade over entrance-chunk registry + reverse lookup + player warp.
 */
public final class EntranceService {

    private EntranceService() {}

    private static String key(ResourceKey<Level> dim, int cx, int cz) {
        return dim.m_135782_() + "@" + cx + "," + cz;
    }

    public static boolean registerEntrance(MinecraftServer server, String name,
                                           ResourceKey<Level> dim, int cx, int cz) {
        DungeonsSavedData state = DungeonsSavedData.get(server);
        // Entrance names are unique: a taken name returns false and leaves the existing chunk in
        // place. Nothing here stops two names from pointing at the same chunk.
        if (state.entranceChunks().containsKey(name)) return false;
        state.putEntranceChunk(name, new EntranceChunk(dim, cx, cz));
        MellaVio.LOGGER.info("Registered entrance '{}' at {} chunk ({},{})",
                name, dim.m_135782_(), cx, cz);
        return true;
    }

    public static boolean removeEntrance(MinecraftServer server, String name) {
        // True only if the name was registered.
        return DungeonsSavedData.get(server).removeEntranceChunk(name) != null;
    }

    /** Reverse lookup: given a chunk, return the entrance ID registered for it. */
    @Nullable
    public static String findEntranceAt(MinecraftServer server, ResourceKey<Level> dim, int cx, int cz) {
        // This scans every registered entrance. The tick handler calls it on each scan for every
        // player outside the host dimension, so cost grows with the registry.
        for (Map.Entry<String, EntranceChunk> e : DungeonsSavedData.get(server).entranceChunks().entrySet()) {
            EntranceChunk ec = e.getValue();
            if (ec.dimension().equals(dim) && ec.chunkX() == cx && ec.chunkZ() == cz) {
                return e.getKey();
            }
        }
        return null;
    }

    public static Map<String, EntranceChunk> all(MinecraftServer server) {
        // This is a shallow copy: adding or removing keys here does not change the saved registry.
        return new HashMap<>(DungeonsSavedData.get(server).entranceChunks());
    }

    @Nullable
    public static ResourceKey<Level> hostDimensionKey() {
        return ConfigCache.hostDimensionKey();
    }

    @Nullable
    public static ServerLevel hostLevel(MinecraftServer server) {
        ResourceKey<Level> k = hostDimensionKey();
        // Returns null when no host key is configured or the server has no level for that key.
        return (k == null) ? null : server.m_129880_(k);
    }

    private static final int Y_RADIUS = 1;

    /**
     * Save player state to the per-player return ledger, then teleport them to
     * the active dungeon's spawn pad, or the configured host-dimension spawn
     * if none is recorded.
     */
    public static boolean teleportIntoDungeon(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        ServerLevel host = hostLevel(server);
        // Bails out before the return point is written, so a failed entry leaves no ledger record.
        if (host == null) {
            player.m_213846_(Component.m_237113_(
                    "[mellavio] host dimension '" + MellaVioConfig.COMMON.hostDimension.get()
                            + "' is not loaded — JAVD missing?"));
            return false;
        }

        DungeonsSavedData state = DungeonsSavedData.get(server);
        // The return point is taken in the dimension being left, including facing, before anything
        // moves.
        state.rememberReturn(player.m_20148_(), new EntranceMemory(
                player.m_9236_().m_46472_(),
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_()));

        // Prefer the live active dungeon's spawn pad. Fall back to the config
        // spawn pad if no active dungeon is recorded yet.
        double x = MellaVioConfig.COMMON.spawnX.get() + 0.5;
        // For the config spawn, +0.5 centres on the block in X and Z, and Y is used as given.
        double y = MellaVioConfig.COMMON.spawnY.get();
        double z = MellaVioConfig.COMMON.spawnZ.get() + 0.5;
        ActiveDungeon active = state.getActiveDungeon();
        if (active != null && active.spawnPad() != null) {
            BlockPos pad = active.spawnPad();
            x = pad.m_123341_() + 0.5;
            // Stands the player on top of the pad: pad (10, 64, -3) gives (10.5, 65.0, -2.5). The
            // config values are replaced only when both the active dungeon and its pad exist.
            y = pad.m_123342_() + 1.0;
            z = pad.m_123343_() + 0.5;
        }
        // Keeps the player's current facing on entry; the saved yaw and pitch are reused only on
        // the way out.
        player.m_8999_(host, x, y, z, player.m_146908_(), player.m_146909_());
        // Runs after the teleport and only on success, so a failed entry never snapshots or clears
        // effects.
        NightVisionHandler.onEnter(player);
        MellaVio.LOGGER.info("[entrance] {} -> host dim @ ({}, {}, {})",
                player.m_36316_().getName(), x, y, z);
        return true;
    }

    /**
     * Teleport a player out of the host dimension back to their saved return point.
     *
     * <p>The player is dropped at a random safe spot (solid floor, free foot and
     * head space) inside the entry chunk; if none is found, at the exact entry
     * position.
     */
    public static boolean teleportOutOfDungeon(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        DungeonsSavedData state = DungeonsSavedData.get(server);
        EntranceMemory mem = state.takeReturn(player.m_20148_());
        // With no saved return point, nothing moves and the caller sets no cooldown.
        if (mem == null) return false;

        ServerLevel back = server.m_129880_(mem.dimension());
        if (back == null) {
            MellaVio.LOGGER.warn("[entrance] return dim {} not loaded for {}",
                    mem.dimension().m_135782_(), player.m_36316_().getName());
            // The return point is kept for a later exit once the dimension is back.
            state.rememberReturn(player.m_20148_(), mem);
            return false;
        }

        BlockPos safe = findSafeReturnSpot(back, mem);
        double dx, dy, dz;
        if (safe != null) {
            dx = safe.m_123341_() + 0.5;
            // The foot block is free space above a solid floor, so its Y is used without a +1.
            dy = safe.m_123342_();
            dz = safe.m_123343_() + 0.5;
        } else {
            dx = mem.x(); dy = mem.y(); dz = mem.z();
            MellaVio.LOGGER.info("[entrance] no safe spot in entry chunk for {}; using exact entry position",
                    player.m_36316_().getName());
        }
        player.m_8999_(back, dx, dy, dz, mem.yaw(), mem.pitch());
        // Called only after a real exit teleport, which is the precondition onExit documents.
        NightVisionHandler.onExit(player);
        MellaVio.LOGGER.info("[entrance] {} <- host dim @ ({}, {}, {})",
                player.m_36316_().getName(), dx, dy, dz);
        return true;
    }

    /**
     * Random-pick (x,z) inside the entry chunk and a Y within ±1 of the
     * player's Y; accept it if the floor is solid, not an entrance trigger,
     * and foot and head space are collision-free without the tagged fluid.
     * Returns null if no safe spot was found in MAX_ATTEMPTS tries.
     */
    private static final int MAX_ATTEMPTS = 32;

    @Nullable
    private static BlockPos findSafeReturnSpot(ServerLevel level, EntranceMemory mem) {
        // An arithmetic shift floors toward negative infinity: x = -17.3 floors to -18, and -18 >>
        // 4 = -2, the chunk covering -32..-17.
        int cx = Mth.m_14107_(mem.x()) >> 4;
        int cz = Mth.m_14107_(mem.z()) >> 4;
        int baseY = Mth.m_14107_(mem.y());
        // minY keeps the floor block (y - 1) at or above the level's lower bound; maxY keeps the
        // head block (y + 1) one below the upper bound.
        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 2;

        RandomSource rng = level.m_213780_();
        BlockPos.MutableBlockPos foot = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos head = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos floor = new BlockPos.MutableBlockPos();

        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            // Any of the 16 × 16 columns of the entry chunk can be picked, so repeated calls give
            // different spots.
            int x = (cx << 4) + rng.m_188503_(16);
            int z = (cz << 4) + rng.m_188503_(16);

            // Search ±1 block from the player's Y.
            int y = Mth.m_14045_(baseY + rng.m_188503_(3) - 1, minY, maxY);
            // y is baseY - 1, baseY or baseY + 1, then clamped; baseY 64 yields 63..65.
            foot.m_122178_(x, y, z);
            head.m_122178_(x, y + 1, z);
            floor.m_122178_(x, y - 1, z);

            BlockState floorState = level.m_8055_(floor);
            if (floorState.m_60795_()) continue;                              // air below
            if (MarkerPalette.isEntranceTrigger(floorState)) continue;        // never land on the entrance pad
            if (!floorState.m_60783_(level, floor,
                    Direction.UP)) continue;                                  // floor doesn't support player

            BlockState footState = level.m_8055_(foot);
            BlockState headState = level.m_8055_(head);
            if (!footState.m_60812_(level, foot).m_83281_()) continue;        // foot space blocked
            if (!headState.m_60812_(level, head).m_83281_()) continue;        // head space blocked
            // Reject the tagged fluid at foot or head.
            if (footState.m_60819_().m_205070_(FluidTags.f_13132_)) continue;
            if (headState.m_60819_().m_205070_(FluidTags.f_13132_)) continue;

            // Returns an immutable copy because the mutable cursors are reused across attempts.
            return foot.m_7949_();
        }
        // All 32 attempts failed; the caller falls back to the exact saved position.
        return null;
    }
}
