// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSources (no game jar is served here).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factory of damage sources. */
public class DamageSources {
    private final DamageSource genericKill = new DamageSource("genericKill", null, true);

    /** genericKill: /kill damage (minecraft:generic_kill), bypasses invulnerability. */
    public DamageSource m_287172_() { return genericKill; }
    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource("mob", mob, false); }
    /** playerAttack */
    public DamageSource m_269075_(Player player) { return new DamageSource("player", player, false); }
}
