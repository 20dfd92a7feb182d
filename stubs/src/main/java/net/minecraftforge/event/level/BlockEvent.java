// Stand-in for Forge's net.minecraftforge.event.level.BlockEvent (no Forge jar is served here).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import org.jetbrains.annotations.Nullable;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }

    /** Posted before a player breaks a block; canceling keeps the block. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        /**
         * Unlike Forge's BreakEvent, this one carries no experience amount to drop.
         */
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }

    /** Posted when an entity places a block; canceling undoes the placement. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        /**
         * Unlike Forge's EntityPlaceEvent, which is built from a block snapshot, this holds no
         * snapshot or placed-against state.
         */
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, @Nullable Entity entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
        }

        public @Nullable Entity getEntity() { return entity; }
        public BlockState getPlacedBlock() { return getState(); }
    }
}
