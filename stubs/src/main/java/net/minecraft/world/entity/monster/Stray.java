// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.Stray (no game jar is served here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The frozen skeleton. */
public class Stray extends Skeleton {
    public Stray(EntityType<? extends Stray> type, Level level) { super(type, level); }
}
