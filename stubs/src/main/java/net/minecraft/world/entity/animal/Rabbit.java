// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.animal.Rabbit (no game jar is served here).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Rabbit: 3 health. */
public class Rabbit extends Mob {
    public Rabbit(EntityType<? extends Rabbit> type, Level level) { super(type, level); }

    @Override protected float defaultMaxHealth() { return 3f; }
}
