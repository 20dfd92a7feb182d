// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.Zombie (no game jar is served here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Zombie: sometimes spawns holding an iron sword, more often on harder local difficulty. */
public class Zombie extends Mob {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    @Override protected void populateDefaultEquipmentSlots(DifficultyInstance difficulty) {
        super.populateDefaultEquipmentSlots(difficulty);
        if (random.nextFloat() < 0.01f + 0.04f * difficulty.m_19057_())
            m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
    }
}
