/*
 * Looks up the JAVD void dimension on a running server, giving null when that mod is absent.
 */
package com.mellavio.integration;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Resolves the JAVD void level as a ServerLevel. */
public final class JavdIntegration {
    /**
     * Level key for javd:void; building the key needs no JAVD classes.
     */
    public static final ResourceKey<Level> VOID = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("javd", "void"));

    private JavdIntegration() {}

    /** Returns null if JAVD is not loaded. */
    @Nullable
    public static ServerLevel getHostLevel(MinecraftServer server) {
        // With JAVD present, the server lookup can still return null if no such level exists.
        if (!Integrations.isJavdLoaded()) return null;
        return server.m_129880_(VOID);
    }
}
