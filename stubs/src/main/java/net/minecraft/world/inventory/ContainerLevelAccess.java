// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ContainerLevelAccess (no game jar is served here).
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The block (level and position) behind a menu, if any. */
public interface ContainerLevelAccess {
    /** NULL: no block behind the menu. */
    ContainerLevelAccess f_39287_ = new ContainerLevelAccess() {
        @Override public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f) { return Optional.empty(); }
    };

    <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f);

    default <T> T evaluate(BiFunction<Level, BlockPos, T> f, T fallback) { return evaluate(f).orElse(fallback); }

    default void execute(BiConsumer<Level, BlockPos> c) {
        evaluate((l, p) -> {
            c.accept(l, p);
            return Optional.empty();
        });
    }
}
