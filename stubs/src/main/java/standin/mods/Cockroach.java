// Stand-in for Alex's Mobs' com.github.alexthe666.alexsmobs.entity.EntityCockroach (the mod is not served here).
package standin.mods;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** alexsmobs:cockroach; "Mariachi mode" holds maracas and dances. */
public class Cockroach extends Mob {
    /**
     * These are plain fields here, whereas Alex's Mobs keeps maracas and dancing in synced entity
     * data that clients see.
     */
    private boolean maracas;
    private boolean dancing;

    public Cockroach(EntityType<? extends Cockroach> type, Level level) { super(type, level); }

    @Override protected float defaultMaxHealth() { return 3f; }

    public void setMaracas(boolean maracas) {
        this.maracas = maracas;
        this.dancing = maracas;
    }

    public boolean hasMaracas() { return maracas; }
    public boolean isDancing() { return dancing; }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128379_("Maracas", maracas);
        tag.m_128379_("Dancing", dancing);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        maracas = tag.m_128471_("Maracas");
        dancing = tag.m_128471_("Dancing");
    }
}
