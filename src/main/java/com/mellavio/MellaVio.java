/*
 * Forge entry point: construction registers the common config spec, a listener for config loads,
 * the network channel, a forced-chunk validation callback and this instance's tick handler, then
 * logs which optional integrations are present. Each server tick's END phase then drives the host,
 * rotation and world-boss managers and the boss chunk loader in a fixed order. Each load or reload
 * of this mod's config rebuilds the marker palette before refreshing ConfigCache.
 */
package com.mellavio;

import com.mellavio.config.MellaVioConfig;
import com.mellavio.config.ConfigCache;
import com.mellavio.core.MarkerPalette;
import com.mellavio.host.DungeonChunkTicketManager;
import com.mellavio.host.HostManager;
import com.mellavio.host.RotationManager;
import com.mellavio.integration.Integrations;
import com.mellavio.mob.WorldBossChunkLoader;
import com.mellavio.mob.WorldBossManager;
import com.mellavio.network.MellaVioNetwork;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(MellaVio.MODID)
public class MellaVio {
    public static final String MODID = "mellavio";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MellaVio() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MellaVioConfig.SPEC);
        modBus.addListener(MellaVio::onConfigEvent);

        MellaVioNetwork.register();
        // Forge hands DungeonChunkTicketManager.validate the forced-chunk tickets saved under
        // MODID when a world loads.
        ForgeChunkManager.setForcedChunkLoadingCallback(MODID, DungeonChunkTicketManager::validate);
        // onServerTick is an instance method, so this object must be on the Forge bus for its
        // @SubscribeEvent to fire.
        MinecraftForge.EVENT_BUS.register(this);
        LOGGER.info(
                "CnC Dungeons: loaded (javd={}, customnpcs={}, alexsmobs={}, worldedit={}, create={})",
                Integrations.isJavdLoaded(),
                Integrations.isCnpcsLoaded(),
                Integrations.isAlexLoaded(),
                Integrations.isWorldEditLoaded(),
                Integrations.isCreateLoaded());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire in both START and END phases, so without this check every manager
        // would run twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        HostManager.onServerTick(event.getServer());
        RotationManager.onServerTick(event.getServer());
        WorldBossManager.onServerTick(event.getServer());
        WorldBossChunkLoader.tick(event.getServer());
    }

    private static void onConfigEvent(ModConfigEvent event) {
        // Ignores events for any spec other than this mod's SPEC.
        if (event.getConfig().getSpec() != MellaVioConfig.SPEC) return;
        MarkerPalette.rebuildFromConfig();
        ConfigCache.refresh();
    }
}
