// Stand-in for Create's com.simibubi.create.content.contraptions.glue.SuperGlueEntity (the mod is not served here).
package standin.mods;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** create:super_glue: a glued box spanning whole blocks from its position. */
public class SuperGlueEntity extends Entity {
    private int sizeX = 1, sizeY = 1, sizeZ = 1;

    public SuperGlueEntity(EntityType<? extends SuperGlueEntity> type, Level level) { super(type, level); }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128405_("SizeX", sizeX);
        tag.m_128405_("SizeY", sizeY);
        tag.m_128405_("SizeZ", sizeZ);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        sizeX = Math.max(1, tag.m_128451_("SizeX"));
        sizeY = Math.max(1, tag.m_128451_("SizeY"));
        sizeZ = Math.max(1, tag.m_128451_("SizeZ"));
    }
}
