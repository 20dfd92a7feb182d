package com.mellavio.mob;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * Forced-chunk maintainer for active world bosses.
 *
 * Each tick call scans every loaded {@link ServerLevel}'s entities
 * for entities carrying {@link MobPopulator#WORLD_BOSS_TAG}. For each one,
 * computes the 3×3 chunk neighborhood centred on the boss's current chunk
 * and reconciles the per-(dim,chunk) owner set:
 *
 * <ul>
 *   <li>Newly entered chunks: add this boss UUID to the set; if the set was
 *       empty before the add, call {@link ForgeChunkManager#forceChunk}
 *       with {@code add=true}.</li>
 *   <li>Chunks the boss has left: remove this boss UUID; if the set is now
 *       empty, call {@code forceChunk} with {@code add=false}.</li>
 * </ul>
 *
 * Two bosses adjacent across a chunk boundary share their overlap, so
 * {@code forceChunk} is only called on the empty-to-1 / 1-to-empty transitions.
 *
 * When a boss's UUID isn't found alive in any loaded level this tick, its
 * forced chunks are dropped immediately.
 */
public final class WorldBossChunkLoader {

    /** Owner position passed to ForgeChunkManager for our tickets. */
    public static final BlockPos OWNER = new BlockPos(0, 0, 0);

    /**
     * Square radius around the boss's current chunk in which we force-load.
     * 1 = 3×3 grid centred on the boss's chunk.
     */
    private static final int RADIUS = 1;

    /**
     * (dim key, packed chunk) → set of boss UUIDs force-loading that chunk.
     * Empty entries are removed. The set-empty / set-1 transitions drive the
     * actual {@link ForgeChunkManager#forceChunk} calls.
     */
    private static final Map<ResourceKey<Level>, Map<Long, Set<UUID>>> OWNED =
            new HashMap<>();

    /**
     * Per-boss UUID → set of (dim, packed chunk) we are holding tickets on.
     * Lets us find any one boss's chunks without scanning {@link #OWNED}.
     */
    private static final Map<UUID, Set<DimChunk>> HELD = new HashMap<>();

    /** Struct so we can use DimChunk as a HashMap key. */
    private record DimChunk(ResourceKey<Level> dim, long packed) {}

    private WorldBossChunkLoader() {}

    /**
     * Walks every loaded level's entities, finds world bosses, and
     * reconciles their force-chunk hold.
     */
    public static void tick(MinecraftServer server) {
        // Set of UUIDs alive this tick — used to detect bosses that are gone.
        Set<UUID> seen = new HashSet<>();
        // Every loaded level's entities are walked on each call, so the cost grows with the entity
        // count.
        for (ServerLevel level : server.m_129785_()) {
            for (Entity ent : level.m_8583_()) {
                if (!ent.getPersistentData().m_128471_(MobPopulator.WORLD_BOSS_TAG)) continue;
                // Dead bosses are left out of seen, so their chunks are released by the sweep in
                // this same tick.
                if (!ent.m_6084_()) continue;
                // Seen is gathered across all levels before the sweep, so a boss that changed
                // dimension is not treated as gone.
                seen.add(ent.m_20148_());
                updateBoss(level, ent);
            }
        }
        // Any boss whose UUID we've seen before but no longer see → gone.
        Iterator<Map.Entry<UUID, Set<DimChunk>>> it = HELD.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Set<DimChunk>> e = it.next();
            if (seen.contains(e.getKey())) continue;
            // Gone — drop everything it was holding.
            for (DimChunk dc : e.getValue()) {
                // This uses the per-chunk overload and it.remove(). The UUID overload would remove
                // from HELD while it is being iterated.
                release(server, dc, e.getKey());
            }
            it.remove();
        }
    }

    /** Drop every forced chunk owned by the given boss UUID. No-op for unknown UUIDs. */
    public static void release(MinecraftServer server, UUID bossId) {
        // Removed first. If the boss is still alive and tagged, the next tick acquires its chunks
        // again.
        Set<DimChunk> current = HELD.remove(bossId);
        if (current == null) return;
        for (DimChunk dc : current) {
            release(server, dc, bossId);
        }
    }

    private static void updateBoss(ServerLevel level, Entity ent) {
        UUID id = ent.m_20148_();
        ChunkPos cp = ent.m_146902_();
        ResourceKey<Level> dim = level.m_46472_();
        // Desired set = 3×3 grid around the current chunk.
        Set<DimChunk> desired = new HashSet<>();
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // A boss in chunk (4,-2) wants x 3..5 and z -3..-1, which is nine chunks.
                desired.add(new DimChunk(dim, ChunkPos.m_45589_(cp.f_45578_ + dx, cp.f_45579_ + dz)));
            }
        }
        Set<DimChunk> current = HELD.computeIfAbsent(id, k -> new HashSet<>());
        // Acquire any newly desired chunks.
        for (DimChunk dc : desired) {
            // add() is false for chunks already held, so a boss joins each owner set only once.
            if (current.add(dc)) {
                // New chunks are forced before old ones are released, so chunks shared across a
                // move are never dropped.
                acquire(level.m_7654_(), dc, id);
            }
        }
        // Release chunks the boss has left.
        Iterator<DimChunk> ci = current.iterator();
        while (ci.hasNext()) {
            DimChunk dc = ci.next();
            if (desired.contains(dc)) continue;
            // After a dimension change, every old-dimension chunk falls outside desired and is
            // released.
            release(level.m_7654_(), dc, id);
            ci.remove();
        }
    }

    private static void acquire(MinecraftServer server, DimChunk dc, UUID id) {
        Set<UUID> owners = OWNED.computeIfAbsent(dc.dim, k -> new HashMap<>())
                .computeIfAbsent(dc.packed, k -> new HashSet<>());
        boolean wasEmpty = owners.isEmpty();
        owners.add(id);
        // All tickets share the mod id and OWNER, so this owner set, not Forge, decides when a
        // chunk stays forced.
        if (!wasEmpty) return;
        ServerLevel level = server.m_129880_(dc.dim);
        // With no level, the owner is still recorded but no ticket is made.
        if (level == null) return;
        ChunkPos cp = new ChunkPos(dc.packed);
        ForgeChunkManager.forceChunk(level, "mellavio", OWNER, cp.f_45578_, cp.f_45579_, true, true);
    }

    private static void release(MinecraftServer server, DimChunk dc, UUID id) {
        Map<Long, Set<UUID>> dimMap = OWNED.get(dc.dim);
        if (dimMap == null) return;
        Set<UUID> owners = dimMap.get(dc.packed);
        if (owners == null) return;
        owners.remove(id);
        if (!owners.isEmpty()) return;
        // Last remover — drop the ticket.
        dimMap.remove(dc.packed);
        // Empty maps are pruned so OWNED never keeps empty entries.
        if (dimMap.isEmpty()) OWNED.remove(dc.dim);
        ServerLevel level = server.m_129880_(dc.dim);
        if (level == null) return;
        ChunkPos cp = new ChunkPos(dc.packed);
        // The flags match the acquire call except add, so the same ticket is removed.
        ForgeChunkManager.forceChunk(level, "mellavio", OWNER, cp.f_45578_, cp.f_45579_, false, true);
    }
}
