// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob (no game jar is served here).
package net.minecraft.world.entity;

import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import org.jetbrains.annotations.Nullable;

/** A living entity with AI-ish state: equipment with drop chances, persistence, a target. */
public abstract class Mob extends LivingEntity {
    private final ItemStack[] equipment = new ItemStack[6];
    private final float[] dropChances = new float[6];
    private boolean persistenceRequired;
    @Nullable private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        Arrays.fill(equipment, ItemStack.f_41583_);
        Arrays.fill(dropChances, 0.085f);
    }

    @Override public ItemStack m_6844_(EquipmentSlot slot) { return equipment[slot.ordinal()]; }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment[slot.ordinal()] = stack; }
    /** setDropChance */
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances[slot.ordinal()] = chance; }

    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }

    /** setTarget: LivingChangeTargetEvent decides the target that results (cancel keeps the old one). */
    public void m_6710_(@Nullable LivingEntity newTarget) {
        LivingChangeTargetEvent ev = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        target = ev.getNewTarget();
    }
    @Nullable public LivingEntity m_5448_() { return target; }
    @Nullable public LivingEntity getTarget() { return target; }

    /** finalizeSpawn: default equipment for the difficulty. */
    @Nullable public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                            @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        populateDefaultEquipmentSlots(difficulty);
        return data;
    }

    /** Armour chance grows with the local difficulty (vanilla: 15% x special multiplier). */
    protected void populateDefaultEquipmentSlots(DifficultyInstance difficulty) {
        // Only an iron chestplate can be given here. Vanilla rolls an armour material and fills
        // slots from the feet up, stopping at random.
        if (random.nextFloat() < 0.15f * difficulty.m_19057_() && m_6844_(EquipmentSlot.CHEST).m_41619_())
            m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
    }

    /** Equipment falls with its drop chance (0 = never; up to 1 only when a player hit it lately, over 1 always). */
    @Override protected void dropDeathLoot(DamageSource source) {
        for (EquipmentSlot s : EquipmentSlot.values()) {
            ItemStack st = equipment[s.ordinal()];
            float chance = dropChances[s.ordinal()];
            // Looting, Curse of Vanishing and the random wear that vanilla gives non-guaranteed
            // drops are all ignored here.
            if (!st.m_41619_() && (lastHurtByPlayerTime > 0 || chance > 1) && random.nextFloat() < chance) {
                m_9236_().m_7967_(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), st.m_41777_()));
                equipment[s.ordinal()] = ItemStack.f_41583_;
            }
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Vanilla mobs also save CanPickUpLoot, LeftHanded and leash data, and none of them is
        // written here.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128365_("HandItems", items(0, 2));
        tag.m_128365_("ArmorItems", items(2, 6));
        tag.m_128365_("HandDropChances", chances(0, 2));
        tag.m_128365_("ArmorDropChances", chances(2, 6));
    }

    private ListTag items(int from, int to) {
        ListTag l = new ListTag();
        for (int i = from; i < to; i++) l.add(equipment[i].m_41619_() ? new CompoundTag() : equipment[i].m_41739_(new CompoundTag()));
        return l;
    }

    private ListTag chances(int from, int to) {
        ListTag l = new ListTag();
        for (int i = from; i < to; i++) l.add(FloatTag.valueOf(dropChances[i]));
        return l;
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        readItems(tag.m_128437_("HandItems", 10), 0);
        readItems(tag.m_128437_("ArmorItems", 10), 2);
        readChances(tag.m_128437_("HandDropChances", 5), 0);
        readChances(tag.m_128437_("ArmorDropChances", 5), 2);
    }

    private void readItems(ListTag l, int from) {
        for (int i = 0; i < l.size() && from + i < 6; i++) equipment[from + i] = ItemStack.m_41712_((CompoundTag) l.get(i));
    }

    private void readChances(ListTag l, int from) {
        for (int i = 0; i < l.size() && from + i < 6; i++) dropChances[from + i] = ((NumericTag) l.get(i)).getAsFloat();
    }
}
