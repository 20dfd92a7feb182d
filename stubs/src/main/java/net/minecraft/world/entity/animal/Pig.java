// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.animal.Pig (no game jar is served here).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Pig: 10 health. */
public class Pig extends Mob {
    public Pig(EntityType<? extends Pig> type, Level level) { super(type, level); }

    @Override protected float defaultMaxHealth() { return 10f; }
}
