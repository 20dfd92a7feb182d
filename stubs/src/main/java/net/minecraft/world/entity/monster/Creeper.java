// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.Creeper (no game jar is served here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Creeper (its spawn egg is the Manage menu's "Mobs" icon). */
public class Creeper extends Mob {
    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }
}
