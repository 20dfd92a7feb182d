package com.mellavio.config;

import com.mellavio.MellaVio;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Cache of frequently read config values, refreshed whenever the config is
 * loaded or reloaded. Values are published through volatile fields, so readers
 * on any thread see the latest refreshed state.
 */
public final class ConfigCache {

    /**
     * Null before the first refresh after load, and whenever the configured id fails to parse.
     */
    @Nullable
    private static volatile ResourceKey<Level> hostDimensionKey;

    /**
     * Replaced wholesale with an immutable copy rather than mutated, so a reader sees either the
     * old set or the new one.
     */
    private static volatile Set<String> disabledActions = Collections.emptySet();

    private ConfigCache() {}

    /** Reads the config values into the cache. Does nothing before the config is loaded. */
    public static void refresh() {
        // Calling this before the config is loaded would have get() fail, so it returns and keeps
        // the previous values.
        if (!MellaVioConfig.SPEC.isLoaded()) return;
        MellaVioConfig.Common cfg = MellaVioConfig.COMMON;

        ResourceLocation loc = ResourceLocation.m_135820_(cfg.hostDimension.get());
        hostDimensionKey = loc == null ? null : ResourceKey.m_135785_(Registries.f_256858_, loc);

        Set<String> actions = new HashSet<>();
        // Nulls are skipped because Set.copyOf throws on null elements.
        for (String s : cfg.disabledActions.get()) {
            if (s == null) continue;
            actions.add(s.toLowerCase(Locale.ROOT));
        }
        disabledActions = Set.copyOf(actions);

        MellaVio.LOGGER.debug("ConfigCache refreshed: host={}, disabledActions={}",
                hostDimensionKey, disabledActions);
    }

    /** Resource key of the host dimension as last-parsed from config, or {@code null} if config not yet loaded / dimension id is malformed. */
    @Nullable
    public static ResourceKey<Level> hostDimensionKey() {
        // The fallback parse below is not stored in the cache, so each call repeats it until
        // refresh succeeds.
        ResourceKey<Level> k = hostDimensionKey;
        if (k != null) return k;
        // Nothing cached yet: parse directly from the config if it is loaded.
        if (!MellaVioConfig.SPEC.isLoaded()) return null;
        ResourceLocation loc = ResourceLocation.m_135820_(MellaVioConfig.COMMON.hostDimension.get());
        return loc == null ? null : ResourceKey.m_135785_(Registries.f_256858_, loc);
    }

    /** {@code true} if the given action id (case-insensitive) is configured as disabled inside dungeon regions. */
    public static boolean isActionDisabled(String action) {
        // Both sides are lowercased with Locale.ROOT. A null action throws NullPointerException.
        return disabledActions.contains(action.toLowerCase(Locale.ROOT));
    }
}
