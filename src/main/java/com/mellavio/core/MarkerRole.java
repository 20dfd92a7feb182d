package com.mellavio.core;

/** The role a marker block indicates. */
public enum MarkerRole {
    TIER_SPAWN,         // per-tier mob spawn point
    /**
     * Produced only by Marker.boss(), always with Tier.BOSS.
     */
    BOSS_SPAWN,         // boss spawn point
    EXIT_PAD,           // exit pad
    ENTRANCE_TRIGGER,   // entrance trigger block
    CHEST                // tiered loot chest
}
