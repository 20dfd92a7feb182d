package com.mellavio.core;

import org.jetbrains.annotations.Nullable;

/**
 * A single marker block interpreted at runtime: its role and, for tier
 * spawns, the boss and chests, the tier it belongs to.
 */
public final class Marker {
    public final MarkerRole role;
    @Nullable public final Tier tier;

    /**
     * Private so role and tier only pair through the factories below; tier is null only for exit
     * and entrance markers.
     */
    private Marker(MarkerRole role, @Nullable Tier tier) { this.role = role; this.tier = tier; }

    public static Marker tier(Tier t)   { return new Marker(MarkerRole.TIER_SPAWN, t); }
    /**
     * Boss spawns always carry Tier.BOSS, never a caller-chosen tier.
     */
    public static Marker boss()         { return new Marker(MarkerRole.BOSS_SPAWN,  Tier.BOSS); }
    public static Marker exit()         { return new Marker(MarkerRole.EXIT_PAD,         null); }
    public static Marker entrance()     { return new Marker(MarkerRole.ENTRANCE_TRIGGER, null); }
    public static Marker chest(Tier t)  { return new Marker(MarkerRole.CHEST, t); }
}
