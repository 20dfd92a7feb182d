package com.mellavio.mob;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps dungeon mobs from targeting or damaging each other. Cancels any
 * target change or attack between two entities tagged
 * {@code mellavio.dungeon_mob}.
 *
 * <p>The tag carries no team information, so all dungeon mobs count as
 * allies of each other.
 */
@Mod.EventBusSubscriber(modid = "mellavio")
public final class DungeonAllyHandler {

    private DungeonAllyHandler() {}

    /**
     * Cancel target acquisition when both ends are dungeon mobs.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity attacker = event.getEntity();
        LivingEntity target = event.getNewTarget();
        // A null target means the mob is dropping its target, so there is nothing to cancel.
        if (target == null) return;
        if (!isDungeonMob(attacker)) return;
        if (!isDungeonMob(target)) return;
        // Leaves the mob with no target rather than its previous one.
        event.setNewTarget(null);
    }

    /**
     * Cancel any direct dungeon-mob-on-dungeon-mob damage that slipped past
     * the target check.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!isDungeonMob(event.getEntity())) return;
        Entity attacker = event.getSource().m_7639_();
        // Damage with no attributed entity is never cancelled.
        if (attacker == null) return;
        if (!isDungeonMob(attacker)) return;
        // Both the victim and the attacker must carry the tag. A dungeon mob hitting any untagged
        // entity, or being hit by one, is unaffected.
        event.setCanceled(true);
    }

    private static boolean isDungeonMob(Entity e) {
        return e != null && e.getPersistentData().m_128471_("mellavio.dungeon_mob");
    }
}
