// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block (no game jar is served here).
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    /** One interned state per combination of property values, so states compare by identity as in vanilla. */
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    /** A plain full cube. */
    public Block() { this(true, true); }

    /** @param collides non-empty collision shape; @param sturdy faces can support a player; the state's
     *  properties start at their first value. */
    public Block(boolean collides, boolean sturdy, Property<?>... properties) {
        super(collides, sturdy);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
        defaultState = stateFor(values);
    }

    /** defaultBlockState. */
    public BlockState m_49966_() { return defaultState; }

    /** The interned state of this block with exactly these property values. */
    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(new LinkedHashMap<>(values), v -> new BlockState(this, v));
    }

    /** asItem: the block's item, AIR when it has none. */
    @Override public Item m_5456_() { return Item.BY_BLOCK.getOrDefault(this, Items.f_41852_); }

    /** The block entity a placed state of this block carries, or null (vanilla EntityBlock.newBlockEntity). */
    @Nullable public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
