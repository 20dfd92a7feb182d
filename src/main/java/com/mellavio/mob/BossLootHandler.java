package com.mellavio.mob;

import com.mellavio.MellaVio;
import com.mellavio.config.MellaVioConfig;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Spawns copies of a configured entity at the death position of a tagged
 * boss.
 *
 * <p>Bounty selection:
 * <ul>
 *   <li>{@link MellaVioConfig.Common#bossBountyEntity} — registry id of
 *       the entity to spawn.</li>
 *   <li>{@link MellaVioConfig.Common#bossBountyCount} — how many to drop
 *       per boss death; zero or less disables the feature.</li>
 *   <li>{@link MellaVioConfig.Common#bossBountyHeldItem} — registry id
 *       of an item to place in the spawned mob's mainhand. When set, the
 *       mob's mainhand drop chance is set to 0.</li>
 *   <li>{@link MellaVioConfig.Common#bossBountyExtraNbt} — optional
 *       SNBT compound merged into the spawned entity.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "mellavio")
public final class BossLootHandler {

    /**
     * This one shared, unseeded generator only drives spawn offsets and yaw.
     */
    private static final Random RNG = new Random();

    private BossLootHandler() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        // Keyed on "mellavio.boss", which is a different tag from the
        // "mellavio.boss_room_boss" tag used by the boss-room handlers.
        if (!victim.getPersistentData().m_128471_("mellavio.boss")) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;

        MellaVioConfig.Common cfg = MellaVioConfig.COMMON;
        int count = cfg.bossBountyCount.get();
        // Checked before any registry lookup, so a disabled bounty costs nothing.
        if (count <= 0) return;
        EntityType<?> type = lookupEntity(cfg.bossBountyEntity.get());
        // A malformed or unknown entity id drops nothing. Only the unknown case logs.
        if (type == null) return;
        ItemStack held = lookupItem(cfg.bossBountyHeldItem.get());
        CompoundTag extra = parseExtraNbt(cfg.bossBountyExtraNbt.get());

        BlockPos pos = victim.m_20183_();
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            Entity ent = type.m_20615_(level);
            // A failed creation skips that copy without a retry, so fewer than count may spawn.
            // The spawned count only includes successes.
            if (ent == null) continue;
            // Slight random lateral spread around the death position.
            double dx = pos.m_123341_() + 0.5 + (RNG.nextDouble() - 0.5);
            double dz = pos.m_123343_() + 0.5 + (RNG.nextDouble() - 0.5);
            ent.m_7678_(dx, pos.m_123342_() + 0.1, dz, RNG.nextFloat() * 360f, 0);

            if (ent instanceof Mob mob) {
                // Mob setup runs before the configured item is set, so the item is applied last.
                mob.m_6518_(level, level.m_6436_(pos),
                        MobSpawnType.EVENT, null, null);
                if (!held.m_41619_()) {
                    mob.m_8061_(EquipmentSlot.MAINHAND, held.m_41777_());
                    mob.m_21409_(EquipmentSlot.MAINHAND, 0f);
                }
            }
            // Merged into a full save of the entity and loaded back after position and equipment
            // are set, so keys in the extra NBT take precedence over both.
            if (extra != null && !extra.m_128456_()) {
                CompoundTag saved = ent.m_20240_(new CompoundTag());
                saved.m_128391_(extra);
                ent.m_20258_(saved);
            }
            // Counted only when the level accepts the entity.
            if (level.m_7967_(ent)) spawned++;
        }

        MellaVio.LOGGER.info(
                "BossLootHandler: '{}' died at {}; spawned {} x {} (held={})",
                victim.m_6095_().m_20675_(), pos.m_123344_(),
                spawned, cfg.bossBountyEntity.get(), cfg.bossBountyHeldItem.get());
    }

    private static EntityType<?> lookupEntity(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // A malformed id returns here without a warning, unlike an unknown id.
        if (rl == null) return null;
        // The registry gives its default type (pig) for an unknown id, so the id is checked first.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(rl)
                ? ForgeRegistries.ENTITY_TYPES.getValue(rl) : null;
        if (type == null) {
            MellaVio.LOGGER.warn("BossLootHandler: unknown bounty entity '{}'", id);
        }
        return type;
    }

    private static ItemStack lookupItem(String id) {
        // Blank, malformed and unknown ids all give the empty stack, which the spawn loop skips.
        if (id == null || id.isBlank()) return ItemStack.f_41583_;
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(rl);
        if (item == null) {
            MellaVio.LOGGER.warn("BossLootHandler: unknown bounty item '{}'", id);
            return ItemStack.f_41583_;
        }
        return new ItemStack(item);
    }

    private static CompoundTag parseExtraNbt(String snbt) {
        // Null means no extra NBT. A parse failure is logged and also gives null, so a bad string
        // never stops the spawn.
        if (snbt == null || snbt.isBlank()) return null;
        try {
            return TagParser.m_129359_(snbt);
        } catch (Exception ex) {
            MellaVio.LOGGER.warn("BossLootHandler: invalid extraNbt '{}': {}", snbt, ex.getMessage());
            return null;
        }
    }
}
