// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.Skeleton (no game jar is served here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Skeleton: spawns with a bow. */
public class Skeleton extends Mob {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) { super(type, level); }

    @Override protected void populateDefaultEquipmentSlots(DifficultyInstance difficulty) {
        super.populateDefaultEquipmentSlots(difficulty);
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
    }
}
