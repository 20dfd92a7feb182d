// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingAttackEvent (no Forge jar is served here).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a living entity is about to be hurt; canceling means no damage. */
@Cancelable
public class LivingAttackEvent extends Event {
    private final LivingEntity entity;
    private final DamageSource source;

    public LivingAttackEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public LivingEntity getEntity() { return entity; }
    public DamageSource getSource() { return source; }
}
