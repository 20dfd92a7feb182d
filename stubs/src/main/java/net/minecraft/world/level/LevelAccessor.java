// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor (LevelReader, LevelWriter and EntityGetter folded in) (no game jar is served here).
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public interface LevelAccessor extends BlockGetter {
    /** getServer. */
    @Nullable MinecraftServer m_7654_();

    default @Nullable MinecraftServer getServer() { return m_7654_(); }

    /** getRandom. */
    RandomSource m_213780_();

    /** getCurrentDifficultyAt. */
    DifficultyInstance m_6436_(BlockPos pos);

    /** setBlock. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** addFreshEntity. */
    boolean m_7967_(Entity entity);

    /** isClientSide. */
    boolean m_5776_();

    /** getHeight: the y just above the top block of the column. */
    int m_6924_(Heightmap.Types type, int x, int z);

    /** getChunk. */
    LevelChunk m_6325_(int chunkX, int chunkZ);

    /** holderLookup. */
    <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry);

    /** getEntitiesOfClass: a fresh list of the live entities of the class whose bounding box intersects the box. */
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return m_6443_(type, box, filter);
    }
}
