// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player (no game jar is served here).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/** A player: game profile, inventory, abilities and the open menu. */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** inventoryMenu: the menu shown when nothing else is open. */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu (the inventory menu when none is). */
    public AbstractContainerMenu f_36096_;
    /** Stand-in: the title of the open menu (null for the inventory). */
    @Nullable public Component menuTitle;
    private int containerCounter;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + profile.getName()).getBytes(StandardCharsets.UTF_8)));
        f_36095_ = new InventoryMenu(inventory, this);
        f_36096_ = f_36095_;
    }

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        this(level, profile);
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0);
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }

    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return inventory.m_8020_(inventorySlot(slot));
    }

    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.m_6836_(inventorySlot(slot), stack);
    }

    private int inventorySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.selected;
            case OFFHAND -> Inventory.OFFHAND;
            default -> Inventory.MAIN + slot.ordinal() - EquipmentSlot.FEET.ordinal();
        };
    }

    /** Invulnerable players only take damage that bypasses invulnerability (/kill). */
    @Override protected boolean isInvulnerableTo(DamageSource source) {
        return abilities.f_35934_ && !source.bypassesInvulnerability();
    }

    /** drop: the stack as an item entity at the player (40 ticks before it can be picked up). */
    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.32, m_20189_(), stack);
        e.m_32010_(40);
        m_9236_().m_7967_(e);
        return e;
    }

    /** openMenu: closes the open menu, then builds the provider's menu with a fresh container id. */
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        menuTitle = provider.m_5446_();
        return OptionalInt.of(containerCounter);
    }

    /** closeContainer: the menu's removed() runs, then the inventory menu is current again. */
    public void m_6915_() {
        f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
        menuTitle = null;
    }

    /** A tick also picks up touching item entities whose delay is over. */
    @Override public void standinTick() {
        super.standinTick();
        if (!m_6084_()) return;
        for (ItemEntity e : m_9236_().m_6443_(ItemEntity.class, new AABB(m_20185_() - 1.3, m_20186_() - 0.5, m_20189_() - 1.3, m_20185_() + 1.3, m_20186_() + 2.3, m_20189_() + 1.3), ie -> ie.getPickupDelay() == 0)) {
            ItemStack st = e.getItem();
            inventory.m_36054_(st);
            if (st.m_41619_()) e.m_146870_();
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128365_("Inventory", inventory.save(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.selected);
        abilities.addSaveData(tag);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.m_128437_("Inventory", 10));
        inventory.selected = Math.max(0, Math.min(8, tag.m_128451_("SelectedItemSlot")));
        abilities.loadSaveData(tag);
    }
}
