// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingChangeTargetEvent (no Forge jar is served here).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import org.jetbrains.annotations.Nullable;

/** Posted when a mob picks a target; the mob takes getNewTarget() as it stands after the post. */
@Cancelable
public class LivingChangeTargetEvent extends Event {
    private final LivingEntity entity;
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, @Nullable LivingEntity originalTarget) {
        this.entity = entity;
        this.newTarget = originalTarget;
    }

    public LivingEntity getEntity() { return entity; }
    public @Nullable LivingEntity getNewTarget() { return newTarget; }
    public void setNewTarget(@Nullable LivingEntity newTarget) { this.newTarget = newTarget; }
}
