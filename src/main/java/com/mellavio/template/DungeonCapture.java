package com.mellavio.template;

import com.mellavio.MellaVio;
import com.mellavio.host.DungeonMarkerScan;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Walks the region, builds a {@link StructureTemplate}, scans markers via {@link DungeonMarkerScan}
 * and strips super-glue entities into a separate NBT list.
 */
public final class DungeonCapture {

    private DungeonCapture() {}

    /** Thrown when more than one spawn-pad marker is found in the captured region. */
    public static final class DuplicateSpawnPadException extends RuntimeException {
        public DuplicateSpawnPadException(String msg) { super(msg); }
    }

    /** Capture an axis-aligned region. {@code min} and {@code max} may be given in any order. */
    public static DungeonTemplate capture(ServerLevel level, BlockPos min, BlockPos max, String name) {
        // Per-axis min and max, so lo is at or below hi on every axis whichever corners the caller
        // passed. Both corners are inclusive.
        BlockPos lo = new BlockPos(Math.min(min.m_123341_(), max.m_123341_()),
                Math.min(min.m_123342_(), max.m_123342_()),
                Math.min(min.m_123343_(), max.m_123343_()));
        BlockPos hi = new BlockPos(Math.max(min.m_123341_(), max.m_123341_()),
                Math.max(min.m_123342_(), max.m_123342_()),
                Math.max(min.m_123343_(), max.m_123343_()));
        // Inclusive size, never zero on any axis: corners (0,0,0) and (3,1,0) give 4 x 2 x 1.
        Vec3i size = new Vec3i(hi.m_123341_() - lo.m_123341_() + 1, hi.m_123342_() - lo.m_123342_() + 1,
                hi.m_123343_() - lo.m_123343_() + 1);

        // Enforce single spawn-pad before doing anything else — cheap to detect via the marker scan
        // and we want to fail the whole capture rather than persist a half-broken template.
        DungeonMarkerScan.MarkerIndex markers = DungeonMarkerScan.scanOffsets(level, lo, hi);
        // Zero or one pad is accepted. Only more than one aborts, before any template or glue list
        // is built.
        if (markers.spawnPads.length > 1) {
            StringBuilder sb = new StringBuilder("Dungeon '").append(name).append("' has ")
                    .append(markers.spawnPads.length)
                    .append(" spawn-pad markers; only one is allowed. Found at:");
            for (long off : markers.spawnPads) {
                // Scan offsets are relative to lo, so lo is added back to report world positions
                // in the message.
                BlockPos rel = BlockPos.m_122022_(off);
                BlockPos world = new BlockPos(lo.m_123341_() + rel.m_123341_(), lo.m_123342_() + rel.m_123342_(),
                        lo.m_123343_() + rel.m_123343_());
                sb.append(' ').append(world.m_123344_()).append(';');
            }
            MellaVio.LOGGER.error(sb.toString());
            throw new DuplicateSpawnPadException(sb.toString());
        }

        StructureTemplate tpl = new StructureTemplate();
        // Snapshot the region including entities, with no blocks ignored.
        tpl.m_163802_(level, lo, size, true, null);
        // Super-glue entities are additionally kept in their own list.
        ListTag glue = captureGlue(level, lo, hi);
        MellaVio.LOGGER.info("DungeonCapture: '{}' indexed {} marker(s)", name, markers.totalCount());
        // The stored origin is lo, not the caller's min, so stored positions are relative to the
        // lowest corner.
        return new DungeonTemplate(name, lo, level.m_46472_().m_135782_().toString(), tpl, glue, markers);
    }

    private static final net.minecraft.resources.ResourceLocation CREATE_SUPER_GLUE =
            new net.minecraft.resources.ResourceLocation("create", "super_glue");

    /** Collect every {@code create:super_glue} entity in the box, store its NBT
     *  with the UUID stripped, and reposition it relative to the region min so it can be re-spawned
     *  at any offset. */
    private static ListTag captureGlue(ServerLevel level, BlockPos lo, BlockPos hi) {
        ListTag out = new ListTag();
        // The max side is widened by one block so entities inside the last block row are found,
        // e.g. lo.x = 0 and hi.x = 3 spans 0.0 to 4.0.
        AABB box = new AABB(lo.m_123341_(), lo.m_123342_(), lo.m_123343_(), hi.m_123341_() + 1.0,
                hi.m_123342_() + 1.0, hi.m_123343_() + 1.0);
        List<Entity> all = level.m_6443_(Entity.class, box, e -> true);
        int glueSeen = 0;
        for (Entity e : all) {
            net.minecraft.resources.ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (!CREATE_SUPER_GLUE.equals(key)) continue;
            glueSeen++;
            CompoundTag nbt = new CompoundTag();
            // A glue entity that will not save is skipped, not fatal. It still counts in glueSeen
            // but not in out, so the final log shows the gap.
            if (!e.m_20223_(nbt)) {
                MellaVio.LOGGER.warn("DungeonCapture: super-glue at {} refused to save (Entity#save returned false)",
                        e.m_20183_());
                continue;
            }
            // Re-anchor the entity's `Pos` so that template origin = (0,0,0).
            ListTag pos = nbt.m_128437_("Pos", 6);
            if (pos.size() != 3) {
                MellaVio.LOGGER.warn("DungeonCapture: super-glue NBT missing/invalid Pos: {}", nbt);
                continue;
            }
            ListTag rel = new ListTag();
            // Example: glue at x = 105.5 with lo.x = 100 is stored as 5.5.
            rel.add(DoubleTag.m_128500_(pos.m_128772_(0) - lo.m_123341_()));
            rel.add(DoubleTag.m_128500_(pos.m_128772_(1) - lo.m_123342_()));
            rel.add(DoubleTag.m_128500_(pos.m_128772_(2) - lo.m_123343_()));
            nbt.m_128365_("Pos", rel);
            // Drop the original UUID.
            nbt.m_128473_("UUID");
            out.add(nbt);
        }
        MellaVio.LOGGER.info("DungeonCapture: scanned {} .. {} — {} entit{}, {} super-glue, stored {}",
                lo, hi, all.size(), all.size() == 1 ? "y" : "ies", glueSeen, out.size());
        return out;
    }
}
