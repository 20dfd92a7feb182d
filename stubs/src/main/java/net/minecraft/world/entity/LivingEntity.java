// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity (no game jar is served here).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import org.jetbrains.annotations.Nullable;

/** An entity with health, effects and equipment; dies through Forge's LivingDeathEvent. */
public abstract class LivingEntity extends Entity {
    private static final String MAX_HEALTH = "minecraft:generic.max_health";
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float maxHealth;
    private float health;
    /** Ticks left in which a player's hit makes the equipment drop (vanilla lastHurtByPlayerTime). */
    protected int lastHurtByPlayerTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        maxHealth = defaultMaxHealth();
        health = maxHealth;
    }

    /** The max-health attribute's base value for this kind of entity. */
    protected float defaultMaxHealth() { return 20f; }

    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = Math.max(0f, Math.min(h, maxHealth)); }
    public float m_21233_() { return maxHealth; }

    @Override public boolean m_6084_() { return !isRemoved() && health > 0; }

    public abstract ItemStack m_6844_(EquipmentSlot slot);
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    /** removeAllEffects */
    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    /** addEffect: a stronger or longer instance replaces the current one. */
    public boolean m_7292_(MobEffectInstance inst) {
        MobEffectInstance cur = effects.get(inst.m_19544_());
        if (cur != null && !inst.betterThan(cur)) return false;
        effects.put(inst.m_19544_(), inst);
        return true;
    }

    /** Effects count down one tick; expired ones are removed. */
    @Override public void standinTick() {
        super.standinTick();
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); )
            if (!it.next().tick()) it.remove();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
    }

    /** hurt: LivingAttackEvent first (cancelled = no damage), then health loss and death at 0. */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        if (!m_6084_() || isInvulnerableTo(source)) return false;
        if (source.m_7639_() instanceof Player) lastHurtByPlayerTime = 100;
        // Damage comes off health unchanged here, with no armour, no hurt cooldown and no
        // LivingHurtEvent or LivingDamageEvent. Vanilla with Forge applies all of these.
        m_21153_(health - amount);
        if (health <= 0) die(source);
        return true;
    }

    protected boolean isInvulnerableTo(DamageSource source) { return false; }

    /** LivingDeathEvent; cancelled = it lives on with 1 health, otherwise drops and removal. */
    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            // Setting 1 health is this stub's own step. Forge's die just returns on a cancelled
            // event and leaves health to the handler.
            health = Math.min(1f, maxHealth);
            return;
        }
        dropDeathLoot(source);
        // The entity goes at once here. Vanilla leaves a dead mob in the level for its death
        // animation before removing it.
        onDeathRemove();
    }

    protected void dropDeathLoot(DamageSource source) {}

    /** What happens to a dead entity: discarded (players respawn instead). */
    protected void onDeathRemove() { m_146870_(); }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128350_("Health", health);
        ListTag attrs = new ListTag();
        CompoundTag mh = new CompoundTag();
        mh.m_128359_("Name", MAX_HEALTH);
        mh.m_128347_("Base", maxHealth);
        attrs.add(mh);
        tag.m_128365_("Attributes", attrs);
        if (!effects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance e : effects.values()) list.add(e.save(new CompoundTag()));
            tag.m_128365_("ActiveEffects", list);
        }
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        for (Tag t : tag.m_128437_("Attributes", 10)) {
            CompoundTag a = (CompoundTag) t;
            if (MAX_HEALTH.equals(a.m_128461_("Name"))) maxHealth = (float) a.m_128459_("Base");
        }
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        effects.clear();
        for (Tag t : tag.m_128437_("ActiveEffects", 10)) {
            MobEffectInstance e = MobEffectInstance.load((CompoundTag) t);
            if (e != null) effects.put(e.m_19544_(), e);
        }
    }
}
