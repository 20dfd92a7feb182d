package com.mellavio.host;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;
import com.mellavio.integration.Integrations;
import com.mellavio.template.DungeonTemplate;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.phys.AABB;

/**
 * Pastes a {@link DungeonTemplate} into the host dimension via vanilla's
 * structure-template placement, without mirroring or rotation.
 *
 * <p>Side effects beyond the raw paste:
 * <ul>
 *   <li>Reattaches any glue entities stored with the template (only when Create
 *       is loaded).</li>
 * </ul>
 *
 * <p>Also clears a placed region back to air via {@link #clearRegion}.
 */
public final class DungeonPlacement {

    public static final BlockPos DEFAULT_ANCHOR = new BlockPos(0, 64, 0);

    /** Block.UPDATE_CLIENTS: send changes to clients without neighbour updates. */
    private static final int PLACE_FLAGS = 2;

    /** Placement origin taken from the configured spawn coordinates. */
    public static BlockPos currentAnchor() {
        // Read fresh on every call, so a config change applies at the next paste.
        // HostManager.repasteIfAnchorChanged compares this value against the stored min corner.
        return new BlockPos(MellaVioConfig.COMMON.spawnX.get(),
                MellaVioConfig.COMMON.spawnY.get(), MellaVioConfig.COMMON.spawnZ.get());
    }

    private DungeonPlacement() {}

    /** Thrown by {@link #resolveSpawnPad(String, List)} when a template carries more than one
     *  {@code cnc_dungeons:spawn_pad} marker. A duplicate must block activation rather than
     *  silently picking one. */
    public static final class DuplicateSpawnPadException extends RuntimeException {
        public DuplicateSpawnPadException(String msg) {
            super(msg);
        }
    }

    /**
     * Pastes {@code template} into the host level with its min corner at {@code anchor}.
     *
     * @param level   host dimension (already loaded — caller must verify before calling)
     * @param anchor  placement origin
     * @param template the captured dungeon content
     * @return the placed bounding box (for storage in {@code ActiveDungeon})
     */
    public static PlacedDungeon place(ServerLevel level, BlockPos anchor, DungeonTemplate template) {
        // Mirror and rotation stay NONE, so the template's min corner lands on the anchor and the
        // max corner can be derived from size alone below.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74392_(true)
                .m_74377_(Mirror.NONE)
                .m_74379_(Rotation.NONE);

        // Vanilla's bounding box; only checked for null below.
        BoundingBox bounds = template.template().m_74633_(settings, anchor);

        template.template().m_230328_(level, anchor, anchor, settings, level.m_213780_(),
                PLACE_FLAGS);

        // Derive the max-corner BlockPos from the template's own size.
        Vec3i s = template.size();
        // The corner is inclusive, hence the -1. For example, anchor (0, 64, 0) with size (10, 5,
        // 8) gives max (9, 68, 7).
        BlockPos max = anchor.m_7918_(s.m_123341_() - 1, s.m_123342_() - 1, s.m_123343_() - 1);

        MellaVio.LOGGER.info("Pasted dungeon '{}' at {} ({}..{})",
                template.name(), anchor, anchor, max);
        if (bounds == null) {
            MellaVio.LOGGER.debug("vanilla bounding box was null for '{}'", template.name());
        }

        pasteGlue(level, anchor, template);

        // The spawn pad is left null here. PendingActivation resolves it from the marker scan and
        // stores it in ActiveDungeon instead.
        return new PlacedDungeon(template.name(), anchor, max, null);
    }

    /**
     * Respawns the glue entities stored with the template, translating their
     * template-relative positions by {@code anchor} and dropping their UUIDs.
     *
     * <p>No-op when the template holds no glue or when Create isn't loaded. Entities that
     * can't be created or added are counted as rejected; the totals are logged.
     */
    private static void pasteGlue(ServerLevel level, BlockPos anchor, DungeonTemplate template) {
        ListTag glueData = template.glueData();
        // A null list and an empty list are both treated as nothing saved.
        int saved = glueData == null ? 0 : glueData.size();
        boolean createLoaded = Integrations.isCreateLoaded();
        // In this case no entry is attempted and none count as rejected.
        if (saved == 0 || !createLoaded) {
            MellaVio.LOGGER.info(
                    "pasteGlue['{}']: skipped (saved={}, createLoaded={})",
                    template.name(), saved, createLoaded);
            return;
        }

        int spawned = 0;
        int rejected = 0;
        for (Tag t : glueData) {
            // An entry that isn't a compound tag, or whose Pos isn't exactly three values, counts
            // as rejected. The rest of the list still pastes.
            if (!(t instanceof CompoundTag src)) {
                rejected++;
                continue;
            }
            CompoundTag nbt = src.m_6426_();
            ListTag pos = nbt.m_128437_("Pos", 6);
            if (pos.size() != 3) {
                rejected++;
                continue;
            }
            // Stored positions are template-relative. For example, (1.5, 0.0, 2.5) pasted at
            // anchor (0, 64, 0) becomes (1.5, 64.0, 2.5).
            double x = pos.m_128772_(0) + anchor.m_123341_();
            double y = pos.m_128772_(1) + anchor.m_123342_();
            double z = pos.m_128772_(2) + anchor.m_123343_();
            ListTag abs = new ListTag();
            abs.add(DoubleTag.m_128500_(x));
            abs.add(DoubleTag.m_128500_(y));
            abs.add(DoubleTag.m_128500_(z));
            nbt.m_128365_("Pos", abs);
            // The UUID stored at capture is dropped, so entities from repeated pastes of one
            // template aren't created with that same identity.
            nbt.m_128473_("UUID");

            Optional<Entity> created = EntityType.m_20642_(nbt, level);
            if (created.isEmpty()) {
                MellaVio.LOGGER.warn("pasteGlue['{}']: EntityType.create returned empty for nbt={}",
                        template.name(), nbt);
                rejected++;
                continue;
            }
            Entity e = created.get();
            // Every entry ends in exactly one of spawned or rejected, so the final log always
            // shows saved = spawned + rejected.
            if (level.m_7967_(e)) {
                spawned++;
            } else {
                rejected++;
            }
        }
        MellaVio.LOGGER.info(
                "pasteGlue['{}']: saved={} spawned={} rejected={} anchor={}",
                template.name(), saved, spawned, rejected, anchor);
    }

    /**
     * Picks the spawn pad from a scan's output. Returns {@code null} for zero pads, the
     * single pad for one, and logs and throws {@link DuplicateSpawnPadException} for two or
     * more — a duplicate is a hard error that aborts activation rather than silently
     * choosing one.
     */
    public static BlockPos resolveSpawnPad(String dungeonName, List<BlockPos> pads) {
        // The more-than-one check comes before the empty check, so any list of two or more throws.
        // Positions appear in list order in both the log and the message.
        if (pads.size() > 1) {
            StringBuilder sb = new StringBuilder("Dungeon '").append(dungeonName).append("' placed with ")
                    .append(pads.size()).append(" spawn-pad markers; only one is allowed. Found at:");
            for (BlockPos p : pads) {
                sb.append(' ').append(p.m_123344_()).append(';');
            }
            MellaVio.LOGGER.error(sb.toString());
            throw new DuplicateSpawnPadException(sb.toString());
        }
        return pads.isEmpty() ? null : pads.get(0);
    }

    /**
     * Loads every chunk the box touches, sets every non-air cell in {@code min..max} to air
     * and discards all non-player entities inside it.
     */
    public static void clearRegion(ServerLevel level, BlockPos min, BlockPos max) {
        // Shifting by 4 gives the 16-block chunk coordinate and floors negatives: x = -1 maps to
        // chunk -1, and x = 17 maps to chunk 1.
        int minCX = min.m_123341_() >> 4;
        int maxCX = max.m_123341_() >> 4;
        int minCZ = min.m_123343_() >> 4;
        int maxCZ = max.m_123343_() >> 4;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                level.m_6325_(cx, cz);
            }
        }
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    mp.m_122178_(x, y, z);
                    if (!level.m_8055_(mp).m_60795_()) {
                        level.m_7731_(mp, Blocks.f_50016_.m_49966_(), PLACE_FLAGS);
                    }
                }
            }
        }
        // Block corners are inclusive, so the box extends by 1.0 to the far faces of the max
        // cells. For example, x 0..9 covers 0.0..10.0.
        AABB box = new AABB(min.m_123341_(), min.m_123342_(), min.m_123343_(),
                max.m_123341_() + 1.0, max.m_123342_() + 1.0, max.m_123343_() + 1.0);
        // Players stay in place. Every other entity in the box is discarded, including glue
        // respawned there by place().
        List<Entity> leftovers = level.m_6443_(Entity.class, box, e -> !(e instanceof Player));
        for (Entity e : leftovers) {
            e.m_146870_();
        }
        MellaVio.LOGGER.info("Cleared region {} .. {} ({} leftover entit{} discarded)",
                min, max, leftovers.size(), leftovers.size() == 1 ? "y" : "ies");
    }
}
