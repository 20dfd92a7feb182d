package com.mellavio.integration;

import java.lang.reflect.Method;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

import org.jetbrains.annotations.Nullable;

/** Spawns Alex's Mobs (by registry name) and applies mod-specific behaviour such as Mariachi mode. */
public final class AlexIntegration {
    public static final ResourceLocation COCKROACH = new ResourceLocation("alexsmobs", "cockroach");
    public static final ResourceLocation MARACA    = new ResourceLocation("alexsmobs", "maraca");

    private AlexIntegration() {}

    /**
     * Spawns an Alex's Mobs cockroach at {@code (x, y, z)} and switches it into
     * Mariachi Mode via {@code setMaracas(true)}, called reflectively so no Alex's Mobs class
     * is linked. Returns {@code null} when Alex's Mobs is missing, the entity type can't be
     * resolved or spawning fails.
     */
    @Nullable
    public static Entity spawnMariachiCockroach(ServerLevel level, double x, double y, double z) {
        // Checked first so no registry lookup happens without the mod.
        if (!Integrations.isAlexLoaded()) return null;
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(COCKROACH);
        if (type == null) return null;
        var entity = type.m_20615_(level);
        if (entity == null) return null;
        entity.m_7678_(x, y, z, 0, 0);
        // If the level rejects the entity, null is returned and neither finalization nor Mariachi
        // mode is applied.
        if (!level.m_7967_(entity)) return null;
        // run vanilla spawn finalization
        if (entity instanceof Mob mob) {
            try {
                mob.m_6518_(level, level.m_6436_(mob.m_20183_()),
                        MobSpawnType.MOB_SUMMONED, null, null);
            } catch (Throwable ignored) {
                // mob specific finalize may throw on incomplete setup; not fatal for spawning
            }
        }
        // Applied last, after spawn finalization.
        invokeSetMaracas(entity, true);
        return entity;
    }

    /**
     * Resolved once per run from the class of the first entity passed in, then reused for every
     * later call.
     */
    private static Method setMaracas;
    private static boolean setMaracasResolved;

    private static void invokeSetMaracas(Entity entity, boolean value) {
        if (!setMaracasResolved) {
            try {
                setMaracas = entity.getClass().getMethod("setMaracas", boolean.class);
            } catch (NoSuchMethodException ignored) {
                setMaracas = null;
            }
            // Set even when lookup failed, so a missing method is never looked up again and later
            // calls do nothing.
            setMaracasResolved = true;
        }
        if (setMaracas == null) return;
        try {
            // Failure is ignored; the cockroach is still returned, just without Mariachi mode.
            setMaracas.invoke(entity, value);
        } catch (ReflectiveOperationException ignored) {}
    }
}
