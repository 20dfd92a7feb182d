// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.ZombifiedPiglin (no game jar is served here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Nether zombie: always armed (a golden sword in vanilla; the stand-in's only sword kinds are iron and diamond). */
public class ZombifiedPiglin extends Zombie {
    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) { super(type, level); }

    @Override protected void populateDefaultEquipmentSlots(DifficultyInstance difficulty) {
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
    }
}
