// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity (no game jar is served here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity with a fixed number of item slots, saved in the vanilla "Items" layout. */
public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected NonNullList<ItemStack> items;

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); m_6596_(); }

    @Override protected void saveAdditional(CompoundTag tag) { ContainerHelper.m_18973_(tag, items); }

    @Override public void load(CompoundTag tag) {
        items = NonNullList.m_122780_(items.size(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
    }
}
