// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Abilities (no game jar is served here).
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

/** Game-mode abilities (survival defaults: all false). */
public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** instabuild (creative) */
    public boolean f_35937_;

    public void addSaveData(CompoundTag tag) {
        CompoundTag a = new CompoundTag();
        a.m_128379_("invulnerable", f_35934_);
        a.m_128379_("instabuild", f_35937_);
        tag.m_128365_("abilities", a);
    }

    public void loadSaveData(CompoundTag tag) {
        CompoundTag a = tag.m_128469_("abilities");
        f_35934_ = a.m_128471_("invulnerable");
        f_35937_ = a.m_128471_("instabuild");
    }
}
