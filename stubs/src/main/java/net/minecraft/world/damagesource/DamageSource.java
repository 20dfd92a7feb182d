// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSource (no game jar is served here).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** Why an entity is hurt: a damage type id and the entities responsible. */
public class DamageSource {
    private final String msgId;
    @Nullable private final Entity causing;
    private final boolean bypassesInvulnerability;

    public DamageSource(String msgId, @Nullable Entity causing, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.causing = causing;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    /** getEntity: the entity responsible (attacker or projectile owner), null for the environment. */
    @Nullable public Entity m_7639_() { return causing; }
    public boolean bypassesInvulnerability() { return bypassesInvulnerability; }

    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
