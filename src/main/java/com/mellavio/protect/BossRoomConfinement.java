/*
 * Keeps players inside the active boss room of the host dimension while any boss-tagged living
 * entity is alive in it. A throttled player tick compares each player's position with the room
 * box. It enrolls players found inside into the shared confined set and teleports enrolled players
 * back when they are found outside. The death handler empties that set once no other tagged boss
 * remains in the box, and it primes the cleared cache that the tick path reads. Chat notices are
 * rate-limited per player, and reset() wipes all static state.
 */
package com.mellavio.protect;

import com.mellavio.MellaVio;
import com.mellavio.entrance.EntranceService;
import com.mellavio.storage.ActiveBossRoom;
import com.mellavio.storage.DungeonsSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Boss-room confinement: once a player has entered the {@code ActiveBossRoom}
 * while a boss-tagged entity is alive inside it, leaving the room teleports
 * them back to a random floor spot inside the room.
 *
 * <p>When the last boss dies, all confined players are released and told
 * they may leave.</p>
 */
@Mod.EventBusSubscriber(modid = "mellavio")
public final class BossRoomConfinement {

    /**
     * Minimum gap in game ticks between two notices to one player; 60 ticks is three seconds at 20
     * ticks per second.
     */
    private static final int NOTICE_COOLDOWN_TICKS = 60;
    /**
     * Number of random columns teleportBack samples before it falls back to the room centre.
     */
    private static final int RANDOM_TRIES = 16;
    /** How often (server ticks) to scan a player's position against the boss room bounds. */
    private static final int SCAN_INTERVAL_TICKS = 5;

    /**
     * Only players in this set are pulled back, so someone who never stood inside an uncleared
     * room is never trapped; entries are removed on leaving the host dimension, when no room
     * exists, when the room is cleared, and on death or logout.
     */
    private static final Set<UUID> confined = new HashSet<>();
    /**
     * Game time of the last notice per player, read and written by notice().
     */
    private static final Map<UUID, Long> lastNoticeAt = new HashMap<>();
    private static final Random RNG = new Random();

    /** Cached {@link #isRoomCleared} result keyed by the level's game time. */
    private static long clearedCacheTick = Long.MIN_VALUE;
    /**
     * Only meaningful while clearedCacheTick equals the current game time; onLivingDeath also
     * writes true here.
     */
    private static boolean clearedCacheValue = false;

    private BossRoomConfinement() {
    }

    /**
     * Long.MIN_VALUE does not match a real game time, so the next isRoomCleared call rescans.
     */
    public static void reset() {
        confined.clear();
        lastNoticeAt.clear();
        clearedCacheTick = Long.MIN_VALUE;
        clearedCacheValue = false;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player tick events fire in both START and END phases; handling only END runs the check
        // once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Throttle: confinement checks math/enumerate room state — not needed every tick.
        if (player.tickCount % SCAN_INTERVAL_TICKS != 0) {
            return;
        }

        // With an interval of 5, a player is checked at tickCount 0, 5, 10 and so on, four times a
        // second, so they can stand outside for up to four ticks before being pulled back.
        UUID id = player.getUUID();
        ResourceKey<Level> hostKey = EntranceService.hostDimensionKey();
        // Leaving the host dimension releases the player.
        if (hostKey == null || !player.level().dimension().equals(hostKey)) {
            confined.remove(id);
            return;
        }

        ActiveBossRoom room = DungeonsSavedData.get(player.server).getActiveBossRoom();
        if (room == null) {
            confined.remove(id);
            return;
        }

        AABB box = aabb(room);
        // The box reaches one past max, so a position anywhere within the top or far block still
        // counts as inside.
        boolean inside = box.contains(player.getX(), player.getY(), player.getZ());

        // The cleared check runs before enrollment, so entering a room with no live boss never
        // confines anyone.
        if (isRoomCleared(player.serverLevel(), room)) {
            confined.remove(id);
            return;
        }

        if (inside) {
            // add returns true only on first enrollment, so the entry notice is attempted once per
            // enrollment.
            if (confined.add(id)) {
                notice(player, "you are confined to the boss room until the boss is dead");
            }
            return;
        }

        if (!confined.contains(id)) {
            return;
        }

        // Leaving is disabled while the boss lives: snap the player back into
        // the room on a random floor spot.
        teleportBack(player, room);
        // This shares the notice cooldown with the entry message, so a pull-back within 60 ticks
        // of entering shows no text.
        notice(player, "you can't leave until the boss is dead");
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) {
            return;
        }
        // A dying player is released, so after respawning elsewhere they are not dragged back.
        if (victim instanceof ServerPlayer sp) {
            confined.remove(sp.getUUID());
            return;
        }
        // Only entities carrying this persistent-data flag count as bosses; all other deaths stop
        // here.
        if (!victim.getPersistentData().getBoolean("mellavio.boss_room_boss")) {
            return;
        }
        if (!(victim.level() instanceof ServerLevel level)) {
            return;
        }
        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }

        ActiveBossRoom room = DungeonsSavedData.get(server).getActiveBossRoom();
        if (room == null) {
            return;
        }
        AABB box = aabb(room);
        // The victim is excluded by identity, and only tagged bosses inside the room box count, so
        // a tagged entity outside the box does not keep players confined.
        List<LivingEntity> remaining = level.getEntitiesOfClass(
                LivingEntity.class, box,
                e -> e != victim && e.isAlive()
                        && e.getPersistentData().getBoolean("mellavio.boss_room_boss"));
        if (!remaining.isEmpty()) {
            return;
        }

        // Primes the cache as cleared for this game tick, so isRoomCleared returns true for the
        // rest of the tick without scanning.
        clearedCacheTick = level.getGameTime();
        clearedCacheValue = true;
        for (UUID id : new ArrayList<>(confined)) {
            // A confined player who is offline gets no message but is still released by the clear
            // below.
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                p.sendSystemMessage(Component.literal("[mellavio] boss defeated — you may leave the room")
                        .withStyle(ChatFormatting.GREEN));
            }
        }
        confined.clear();
        MellaVio.LOGGER.info("BossRoomConfinement: boss room '{}' cleared, players released", room.parentName());
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A reconnecting player must re-enter the room to be confined again, and their notice
        // cooldown starts fresh.
        UUID id = event.getEntity().getUUID();
        confined.remove(id);
        lastNoticeAt.remove(id);
    }

    private static AABB aabb(ActiveBossRoom room) {
        // Block bounds are inclusive; for example, min (0,64,0) and max (9,70,9) give a box from
        // (0,64,0) to (10,71,10) that covers all ten blocks along x.
        BlockPos min = room.min();
        BlockPos max = room.max();
        return new AABB(
                min.getX(), min.getY(), min.getZ(),
                max.getX() + 1.0, max.getY() + 1.0, max.getZ() + 1.0
        );
    }

    /**
     * True once no boss-tagged living entity is left in the room. Cached per
     * level game time to stay cheap when many players are inside.
     */
    private static boolean isRoomCleared(ServerLevel level, ActiveBossRoom room) {
        // When many players are checked on the same game tick, only the first call scans the
        // entities.
        long now = level.getGameTime();
        if (now == clearedCacheTick) {
            return clearedCacheValue;
        }
        AABB box = aabb(room);
        boolean none = level.getEntitiesOfClass(
                LivingEntity.class, box,
                e -> e.isAlive()
                        && e.getPersistentData().getBoolean("mellavio.boss_room_boss"))
                .isEmpty();
        clearedCacheTick = now;
        clearedCacheValue = none;
        return none;
    }

    /**
     * Try {@link #RANDOM_TRIES} random column attempts: a spot with two air
     * blocks above a non-air floor. Falls back to the room centre floor.
     */
    private static void teleportBack(ServerPlayer player, ActiveBossRoom room) {
        ServerLevel level = player.serverLevel();
        BlockPos min = room.min();
        BlockPos max = room.max();
        // Wall columns are excluded: with min x 0 and max x 9, spanX is 8 and x falls in 1..8;
        // Math.max keeps the nextInt bound positive for rooms only one or two blocks wide.
        int spanX = Math.max(1, (max.getX() - min.getX()) - 1);
        int spanZ = Math.max(1, (max.getZ() - min.getZ()) - 1);
        for (int i = 0; i < RANDOM_TRIES; i++) {
            int x = min.getX() + 1 + RNG.nextInt(spanX);
            int z = min.getZ() + 1 + RNG.nextInt(spanZ);
            // The scan runs top-down from max-1 to min+1, so it takes the highest spot with a
            // solid floor and two air blocks above, and places the player's feet one above that
            // floor, centred in the block.
            for (int y = max.getY() - 1; y > min.getY(); y--) {
                BlockPos floor = new BlockPos(x, y, z);
                BlockPos head = floor.above();
                if (!level.getBlockState(floor).isAir()
                        && level.getBlockState(head).isAir()
                        && level.getBlockState(head.above()).isAir()) {
                    player.teleportTo(level, x + 0.5, y + 1.0, z + 0.5,
                            player.getYRot(), player.getXRot());
                    return;
                }
            }
        }
        // Fallback: room centre, floor level
        double cx = (min.getX() + max.getX()) / 2.0 + 0.5;
        double cz = (min.getZ() + max.getZ()) / 2.0 + 0.5;
        // The fallback checks no blocks; for min x 0 and max x 9, cx is 4.5 + 0.5 = 5.0, with feet
        // one block above min y.
        player.teleportTo(level, cx, min.getY() + 1.0, cz,
                player.getYRot(), player.getXRot());
    }

    private static void notice(ServerPlayer player, String msg) {
        long now = player.serverLevel().getGameTime();
        Long last = lastNoticeAt.get(player.getUUID());
        // A null value means no earlier notice; within 60 ticks of the last one, the message is
        // dropped rather than queued.
        if (last != null && (now - last) < NOTICE_COOLDOWN_TICKS) {
            return;
        }
        lastNoticeAt.put(player.getUUID(), now);
        player.sendSystemMessage(Component.literal("[mellavio] " + msg)
                .withStyle(ChatFormatting.YELLOW));
    }
}
