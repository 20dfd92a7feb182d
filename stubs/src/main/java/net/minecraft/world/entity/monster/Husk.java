// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.Husk (no game jar is served here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The desert zombie. */
public class Husk extends Zombie {
    public Husk(EntityType<? extends Husk> type, Level level) { super(type, level); }
}
