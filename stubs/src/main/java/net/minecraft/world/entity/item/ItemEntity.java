// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity (no game jar is served here).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped item stack lying in the world; players pick it up once its delay is 0. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }
    /** setPickUpDelay */
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public int getPickupDelay() { return pickupDelay; }

    @Override public boolean m_6084_() { return super.m_6084_() && !item.m_41619_(); }

    /** Any damage destroys the item (vanilla: 5 health, most damage is more). */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        m_146870_();
        return true;
    }

    @Override public void standinTick() {
        super.standinTick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128405_("PickupDelay", pickupDelay);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        pickupDelay = tag.m_128451_("PickupDelay");
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        if (item.m_41619_()) m_146870_();
    }
}
