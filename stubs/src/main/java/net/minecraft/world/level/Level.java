// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (no game jar is served here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/** A level kept in memory: block states per position (absent = air), block entities, entities, time and a random. */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final int MIN_Y = -64, MAX_Y = 320;
    public final boolean isClientSide = false;
    private final ResourceKey<Level> dimension;
    private final RandomSource random;
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Entities in insertion order; removed ones are purged when listing. */
    protected final List<Entity> entities = new ArrayList<>();
    /** Blocks or block entities changed since the last save. */
    public boolean unsaved;
    /** The entities as last saved or loaded, so a save notices one killed, moved or added since. */
    private ListTag savedEntities = new ListTag();

    protected Level(ResourceKey<Level> dimension, long seed) {
        this.dimension = dimension;
        this.random = RandomSource.m_216335_(seed);
    }

    /** dimension. */
    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return dimension; }

    /** getGameTime. */
    public long m_46467_() { return gameTime; }
    public long getGameTime() { return gameTime; }

    @Override public @Nullable MinecraftServer m_7654_() { return null; }
    @Override public RandomSource m_213780_() { return random; }
    /** getCurrentDifficultyAt: normal difficulty by the level's time and moon phase (no chunk inhabited time is kept). */
    @Override public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(2, gameTime, 0, Math.abs(4 - (int) (gameTime / 24000 % 8)) / 4f);
    }
    @Override public boolean m_5776_() { return isClientSide; }
    @Override public int m_141937_() { return MIN_Y; }
    @Override public int m_151558_() { return MAX_Y; }

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    @Override public @Nullable BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** setBlock: stores a copy of the position; a block with a block entity gets a fresh one unless the block stays the same. */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y) return false;
        BlockPos p = pos.m_7949_();
        Block old = m_8055_(p).m_60734_();
        unsaved = true;
        if (state.m_60795_()) blocks.remove(p); else blocks.put(p, state);
        BlockEntity be = blockEntities.get(p);
        if (be != null && old == state.m_60734_()) be.setBlockState(state);
        else {
            blockEntities.remove(p);
            BlockEntity fresh = state.m_60734_().newBlockEntity(p, state);
            if (fresh != null) {
                fresh.level = this;
                blockEntities.put(p, fresh);
            }
        }
        return true;
    }

    /** addFreshEntity: only server levels accept entities. */
    @Override public boolean m_7967_(Entity entity) { return false; }

    /** getHeight: one above the highest motion-blocking block (a collision shape or a fluid) of the column, the min build height if there is none. */
    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            BlockState s = m_8055_(p.m_122178_(x, y, z));
            if (!s.m_60812_(this, p).m_83281_() || s.m_60819_() != FluidState.EMPTY) return y + 1;
        }
        return MIN_Y;
    }

    /** getChunk: every chunk is present, blocks live in the level itself. */
    @Override public LevelChunk m_6325_(int chunkX, int chunkZ) { return new LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }

    @Override public <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry) {
        return HolderLookup.of(registry);
    }

    /** Live entities in insertion order (removed ones are dropped first). */
    protected List<Entity> liveEntities() {
        entities.removeIf(Entity::isRemoved);
        return entities;
    }

    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(liveEntities()))
            if (type.isInstance(e) && box.intersects(e.getBoundingBox()) && filter.test(type.cast(e)))
                out.add(type.cast(e));
        return out;
    }

    @Override public void close() {}

    /**
     * Stand-in for the game's region files: blocks with their block entities, and the entities other
     * than players, or null when nothing changed since the last save or load (no unsaved blocks and the same entities).
     */
    public @Nullable CompoundTag saveContents() {
        ListTag ents = new ListTag();
        for (Entity e : liveEntities()) {
            CompoundTag t = new CompoundTag();
            if (!(e instanceof Player) && e.m_20223_(t)) ents.add(t);
        }
        if (!unsaved && ents.equals(savedEntities)) return null;
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Pos", pos.m_121878_());
            t.m_128365_("State", StructureTemplate.stateTag(state));
            BlockEntity be = blockEntities.get(pos);
            if (be != null) t.m_128365_("BlockEntity", be.saveWithoutMetadata());
            list.add(t);
        });
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Blocks", list);
        tag.m_128365_("Entities", ents);
        savedEntities = ents;
        unsaved = false;
        return tag;
    }

    /** Restores what saveContents wrote. */
    public void loadContents(CompoundTag tag) {
        for (Tag t : tag.m_128437_("Blocks", 10)) {
            CompoundTag b = (CompoundTag) t;
            BlockPos pos = BlockPos.m_122022_(b.m_128454_("Pos"));
            m_7731_(pos, StructureTemplate.readState(b.m_128469_("State")), 3);
            BlockEntity be = m_7702_(pos);
            if (be != null && b.m_128425_("BlockEntity", 10)) be.load(b.m_128469_("BlockEntity"));
        }
        savedEntities = tag.m_128437_("Entities", 10);
        for (Tag t : savedEntities) EntityType.m_20642_((CompoundTag) t, this).ifPresent(this::m_7967_);
        unsaved = false;
    }

    @Override public String toString() { return "Level[" + dimension.m_135782_() + "]"; }
}
