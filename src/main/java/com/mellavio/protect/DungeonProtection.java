/*
 * Refuses block breaking, block placing and explosion damage inside the active dungeon's box. The
 * break and place handlers share insideActiveDungeon for the dimension and bounds check, and
 * refuse() for chat notices, which are rate-limited per player. The explosion handler repeats the
 * same inclusive bounds test inline. Config flags are read from ConfigCache on each event, so
 * config changes apply to the next event.
 */
package com.mellavio.protect;

import com.mellavio.config.ConfigCache;
import com.mellavio.entrance.EntranceService;
import com.mellavio.storage.ActiveDungeon;
import com.mellavio.storage.DungeonsSavedData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge bus listener that enforces block protection inside the active
 * dungeon's bounds in the host dimension.
 *
 * <ul>
 *   <li>{@link BlockEvent.BreakEvent}: cancel if block breaking is disabled in config.</li>
 *   <li>{@link BlockEvent.EntityPlaceEvent}: cancel if block placing is disabled in config, or always for fire.</li>
 *   <li>{@link ExplosionEvent.Detonate}: remove affected positions inside the dungeon.</li>
 * </ul>
 *
 * <p>Operators (permission level 2) are exempt from break/place rules. Every
 * cancelled player action sends a chat notice with a per-player cooldown.</p>
 */
@Mod.EventBusSubscriber(modid = "mellavio")
public final class DungeonProtection {

    /**
     * Action keys passed to ConfigCache.isActionDisabled.
     */
    private static final String ACTION_BREAK = "block_break";
    private static final String ACTION_PLACE = "block_place";
    /**
     * 40 ticks is two seconds at 20 ticks per second.
     */
    private static final int REFUSAL_COOLDOWN_TICKS = 40;

    /**
     * Last refusal game time per player, used only by refuse().
     */
    private static final Map<UUID, Long> lastRefusalAt = new HashMap<>();

    private DungeonProtection() {
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The config check comes first, so no saved data is looked up when breaking is allowed.
        if (!isActionDisabled(ACTION_BREAK)) {
            return;
        }
        if (!insideActiveDungeon(event.getLevel(), event.getPos())) {
            return;
        }

        // A null or non-ServerPlayer breaker is still cancelled, just without a notice.
        ServerPlayer sp = event.getPlayer() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        if (sp != null && sp.hasPermissions(2)) {
            return;
        }
        event.setCanceled(true);
        if (sp != null) {
            refuse(sp, "break");
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!insideActiveDungeon(event.getLevel(), event.getPos())) {
            return;
        }

        Entity placer = event.getEntity();
        ServerPlayer sp = placer instanceof ServerPlayer ? (ServerPlayer) placer : null;

        // The fire check comes before the config flag, so fire placed by any entity, including
        // non-players, is cancelled even when placing is allowed; operators are still exempt.
        boolean fire = event.getPlacedBlock().getBlock() instanceof BaseFireBlock;
        if (!fire && !isActionDisabled(ACTION_PLACE)) {
            return;
        }
        if (sp != null && sp.hasPermissions(2)) {
            return;
        }

        event.setCanceled(true);
        if (sp != null) {
            refuse(sp, fire ? "place fire" : "place");
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        // Explosion damage is only filtered on the server side.
        if (level.isClientSide) {
            return;
        }
        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }
        ResourceKey<Level> hostKey = EntranceService.hostDimensionKey();
        if (hostKey == null || !level.dimension().equals(hostKey)) {
            return;
        }

        ActiveDungeon active = DungeonsSavedData.get(server).getActiveDungeon();
        if (active == null) {
            return;
        }

        BlockPos min = active.min();
        BlockPos max = active.max();
        // Removing positions lets the explosion still happen but spares every block inside the
        // inclusive bounds; the affected entity list is not touched here.
        event.getAffectedBlocks().removeIf(p ->
                p.getX() >= min.getX() && p.getX() <= max.getX()
                        && p.getY() >= min.getY() && p.getY() <= max.getY()
                        && p.getZ() >= min.getZ() && p.getZ() <= max.getZ()
        );
    }

    private static boolean isActionDisabled(String action) {
        return ConfigCache.isActionDisabled(action);
    }

    private static boolean insideActiveDungeon(LevelAccessor accessor, BlockPos pos) {
        // An accessor that is not a Level counts as outside, so its events are never cancelled.
        if (!(accessor instanceof Level level)) {
            return false;
        }
        if (level.isClientSide) {
            return false;
        }
        MinecraftServer server = level.getServer();
        if (server == null) {
            return false;
        }
        ResourceKey<Level> hostKey = EntranceService.hostDimensionKey();
        if (hostKey == null || !level.dimension().equals(hostKey)) {
            return false;
        }
        ActiveDungeon active = DungeonsSavedData.get(server).getActiveDungeon();
        if (active == null) {
            return false;
        }
        BlockPos min = active.min();
        BlockPos max = active.max();
        // Both ends are inclusive, so a block exactly at max is protected.
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    private static void refuse(ServerPlayer player, String verb) {
        long now = player.serverLevel().getGameTime();
        Long last = lastRefusalAt.get(player.getUUID());
        // For example, after a refusal at game time 100, one at 130 is silent and one at 140 is
        // shown.
        if (last != null && (now - last) < REFUSAL_COOLDOWN_TICKS) {
            return;
        }
        lastRefusalAt.put(player.getUUID(), now);
        player.sendSystemMessage(Component.literal("[mellavio] you can't " + verb + " blocks inside an active dungeon"));
    }
}
