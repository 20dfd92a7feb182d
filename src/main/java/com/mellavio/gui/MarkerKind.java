package com.mellavio.gui;

import com.mellavio.config.MellaVioConfig;

import java.util.List;
import java.util.function.Function;

import net.minecraftforge.common.ForgeConfigSpec;

/** Marker categories, each backed by a block-id list in the common config. */
public enum MarkerKind {
    /**
     * Each accessor is applied lazily in value(), so no config is read while the enum initialises.
     */
    ENTRANCE_TRIGGER("Entrance Trigger", c -> c.entranceTriggerBlocks),
    EXIT_PAD       ("Exit Pad",         c -> c.exitPadBlocks),
    SPAWN_PAD      ("Spawn Pad",        c -> c.spawnPadBlocks),
    BOSS_REVEAL    ("Boss Reveal",      c -> c.bossRevealBlocks),
    BOSS_GATE      ("Boss Gate",        c -> c.bossGateBlocks),
    CHEST_CONTAINERS("Chest Containers", c -> c.chestBlocks),
    // Mob spawn markers, one list per difficulty.
    MOB_VERY_EASY  ("Mob — Very Easy",  c -> c.veryEasy.blocks),
    MOB_EASY       ("Mob — Easy",       c -> c.easy.blocks),
    MOB_MEDIUM     ("Mob — Medium",     c -> c.medium.blocks),
    MOB_HARD       ("Mob — Hard",       c -> c.hard.blocks),
    MOB_VERY_HARD  ("Mob — Very Hard",  c -> c.veryHard.blocks),
    MOB_BOSS       ("Mob — Boss",       c -> c.boss.blocks),
    // Chest loot markers, one list per tier.
    CHEST_VERY_EASY("Chest — Very Easy", c -> c.chestVeryEasy.blocks),
    CHEST_EASY     ("Chest — Easy",      c -> c.chestEasy.blocks),
    CHEST_MEDIUM   ("Chest — Medium",    c -> c.chestMedium.blocks),
    CHEST_HARD     ("Chest — Hard",      c -> c.chestHard.blocks),
    CHEST_VERY_HARD("Chest — Very Hard", c -> c.chestVeryHard.blocks),
    CHEST_BOSS     ("Chest — Boss",      c -> c.chestBoss.blocks);

    private final String label;
    private final Function<MellaVioConfig.Common, ForgeConfigSpec.ConfigValue<List<? extends String>>> accessor;

    MarkerKind(String label, Function<MellaVioConfig.Common, ForgeConfigSpec.ConfigValue<List<? extends String>>> accessor) {
        this.label = label;
        this.accessor = accessor;
    }

    public String label() { return label; }

    public ForgeConfigSpec.ConfigValue<List<? extends String>> value() {
        // This reads MellaVioConfig.COMMON on every call, so results follow the current config.
        return accessor.apply(MellaVioConfig.COMMON);
    }

    /**
     * Whether this kind's block list must not share blocks with other kinds.
     * Only {@link #ENTRANCE_TRIGGER} is exempt.
     */
    public static boolean dedups(MarkerKind k) {
        // ENTRANCE_TRIGGER blocks may also appear in other lists. Every other kind must stay
        // exclusive.
        return k != ENTRANCE_TRIGGER;
    }

    /** Returns another deduplicating kind whose list already contains {@code blockId}, or null. */
    public static MarkerKind findConflict(String blockId, MarkerKind self) {
        // Kinds are scanned in declaration order, so the earliest declared conflicting kind is
        // returned. ENTRANCE_TRIGGER is never reported, even though its own entries are still
        // checked against the others.
        for (MarkerKind k : values()) {
            if (k == self) continue;
            if (!dedups(k)) continue;
            // Matching is exact string equality on the configured ids.
            if (k.value().get().contains(blockId)) return k;
        }
        return null;
    }
}
