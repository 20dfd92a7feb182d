// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (no game jar is served here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/** A captured box of blocks (with block-entity data) and optionally entities, positions relative to its min corner. */
public class StructureTemplate {
    private record BlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {}
    private record EntityInfo(double x, double y, double z, BlockPos blockPos, CompoundTag nbt) {}

    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<BlockInfo> blocks = new ArrayList<>();
    private final List<EntityInfo> entities = new ArrayList<>();

    public StructureTemplate() {}

    /** fillFromWorld: every block state (air included) in origin..origin+size-1, block-entity data and,
     *  if asked, the non-player entities, all relative to origin. */
    public void m_163802_(Level level, BlockPos origin, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        if (size.m_123341_() < 1 || size.m_123342_() < 1 || size.m_123343_() < 1) return;
        this.size = size;
        blocks.clear();
        entities.clear();
        // Blocks are stored in plain x, y, z loop order, whereas vanilla regroups and sorts
        // captured blocks before storing them, so placement and save order differ.
        for (int x = 0; x < size.m_123341_(); x++)
            for (int y = 0; y < size.m_123342_(); y++)
                for (int z = 0; z < size.m_123343_(); z++) {
                    BlockPos p = origin.m_7918_(x, y, z);
                    BlockState s = level.m_8055_(p);
                    if (toIgnore != null && s.m_60734_() == toIgnore) continue;
                    BlockEntity be = level.m_7702_(p);
                    blocks.add(new BlockInfo(new BlockPos(x, y, z), s, be == null ? null : be.saveWithoutMetadata()));
                }
        if (!withEntities) return;
        int ox = origin.m_123341_(), oy = origin.m_123342_(), oz = origin.m_123343_();
        AABB box = new AABB(ox, oy, oz, ox + size.m_123341_(), oy + size.m_123342_(), oz + size.m_123343_());
        for (Entity e : level.m_6443_(Entity.class, box, e -> !(e instanceof Player))) {
            CompoundTag nbt = new CompoundTag();
            if (!e.m_20223_(nbt)) continue;
            nbt.m_128473_("UUID");
            BlockPos bp = e.m_20183_();
            entities.add(new EntityInfo(e.m_20185_() - ox, e.m_20186_() - oy, e.m_20189_() - oz,
                    new BlockPos(bp.m_123341_() - ox, bp.m_123342_() - oy, bp.m_123343_() - oz), nbt));
        }
    }

    /** getSize. */
    public Vec3i m_163801_() { return size; }

    /** getBoundingBox: the box the template covers with its min corner at pos (no rotation or mirror exists). */
    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos pos) {
        return new BoundingBox(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + size.m_123341_() - 1,
                pos.m_123342_() + size.m_123342_() - 1, pos.m_123343_() + size.m_123343_() - 1);
    }

    /** placeInWorld: writes the blocks (and block-entity data) with their min corner at pos, then the entities
     *  unless the settings ignore them. False when the template is empty. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        // The pivot and random arguments are ignored, and no processors, rotation, mirror,
        // waterlogging or shape updates run, all of which vanilla applies during placement.
        if (blocks.isEmpty()) return false;
        for (BlockInfo b : blocks) {
            BlockPos p = pos.m_121955_(b.pos());
            level.m_7731_(p, b.state(), flags);
            BlockEntity be = b.nbt() == null ? null : level.m_7702_(p);
            // The stored block-entity data is loaded without the x, y and z entries that vanilla
            // writes into it before loading.
            if (be != null) be.load(b.nbt().m_6426_());
        }
        // Entities are placed only when the accessor is itself a Level, unlike vanilla, which
        // reaches the server level through getLevel(), and no entity rotation or mob spawn setup
        // is applied.
        if (!settings.ignoreEntities && level instanceof Level l) {
            for (EntityInfo e : entities) {
                CompoundTag nbt = e.nbt().m_6426_();
                nbt.m_128365_("Pos", doubles(pos.m_123341_() + e.x(), pos.m_123342_() + e.y(), pos.m_123343_() + e.z()));
                EntityType.m_20642_(nbt, l).ifPresent(level::m_7967_);
            }
        }
        return true;
    }

    /** save: the vanilla template layout (size, palette, blocks, entities, DataVersion). */
    public CompoundTag m_74618_(CompoundTag tag) {
        Map<BlockState, Integer> ids = new LinkedHashMap<>();
        ListTag palette = new ListTag(), blockList = new ListTag(), entityList = new ListTag();
        for (BlockInfo b : blocks) {
            Integer id = ids.get(b.state());
            if (id == null) {
                ids.put(b.state(), id = ids.size());
                palette.add(stateTag(b.state()));
            }
            CompoundTag t = new CompoundTag();
            t.m_128365_("pos", ints(b.pos().m_123341_(), b.pos().m_123342_(), b.pos().m_123343_()));
            t.m_128405_("state", id);
            if (b.nbt() != null) t.m_128365_("nbt", b.nbt());
            blockList.add(t);
        }
        for (EntityInfo e : entities) {
            CompoundTag t = new CompoundTag();
            t.m_128365_("pos", doubles(e.x(), e.y(), e.z()));
            t.m_128365_("blockPos", ints(e.blockPos().m_123341_(), e.blockPos().m_123342_(), e.blockPos().m_123343_()));
            t.m_128365_("nbt", e.nbt());
            entityList.add(t);
        }
        tag.m_128365_("size", ints(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        tag.m_128365_("palette", palette);
        tag.m_128365_("blocks", blockList);
        tag.m_128365_("entities", entityList);
        tag.m_128405_("DataVersion", 3465);
        return tag;
    }

    /** load: restores what m_74618_ wrote; unknown block ids become air. */
    public void m_246595_(HolderGetter<Block> blockGetter, CompoundTag tag) {
        // The blockGetter argument is ignored and states are read from the built-in registry; a
        // palettes list, which vanilla also reads, is not handled.
        blocks.clear();
        entities.clear();
        ListTag s = tag.m_128437_("size", 3);
        size = new Vec3i(s.getInt(0), s.getInt(1), s.getInt(2));
        List<BlockState> palette = new ArrayList<>();
        for (Tag t : tag.m_128437_("palette", 10)) palette.add(readState((CompoundTag) t));
        for (Tag t : tag.m_128437_("blocks", 10)) {
            CompoundTag b = (CompoundTag) t;
            ListTag p = b.m_128437_("pos", 3);
            int id = b.m_128451_("state");
            BlockState state = id >= 0 && id < palette.size() ? palette.get(id) : Blocks.f_50016_.m_49966_();
            blocks.add(new BlockInfo(new BlockPos(p.getInt(0), p.getInt(1), p.getInt(2)), state,
                    b.m_128425_("nbt", 10) ? b.m_128469_("nbt") : null));
        }
        for (Tag t : tag.m_128437_("entities", 10)) {
            CompoundTag e = (CompoundTag) t;
            ListTag p = e.m_128437_("pos", 6), bp = e.m_128437_("blockPos", 3);
            entities.add(new EntityInfo(p.m_128772_(0), p.m_128772_(1), p.m_128772_(2),
                    new BlockPos(bp.getInt(0), bp.getInt(1), bp.getInt(2)), e.m_128469_("nbt")));
        }
    }

    /** Stand-in: a block state as NBT (Name and Properties), as templates and saved levels keep it. */
    public static CompoundTag stateTag(BlockState state) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.m_60734_())));
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.m_128359_(p.getName(), p.valueName(v)));
            t.m_128365_("Properties", props);
        }
        return t;
    }

    public static BlockState readState(CompoundTag t) {
        ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("Name"));
        Block block = id == null ? null : BuiltInRegistries.BLOCK.m_7745_(id);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag props = t.m_128469_("Properties");
        for (Property<?> p : state.getValues().keySet()) state = withNamed(state, p, props.m_128461_(p.getName()));
        return state;
    }

    private static <T extends Comparable<T>> BlockState withNamed(BlockState state, Property<T> p, String name) {
        return p.getValue(name).map(v -> state.m_61124_(p, v)).orElse(state);
    }

    private static ListTag ints(int... values) {
        ListTag l = new ListTag();
        for (int v : values) l.add(IntTag.valueOf(v));
        return l;
    }

    private static ListTag doubles(double... values) {
        ListTag l = new ListTag();
        for (double v : values) l.add(DoubleTag.m_128500_(v));
        return l;
    }
}
