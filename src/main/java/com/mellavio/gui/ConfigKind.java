/*
 * Holds a fixed, ordered list of editable config rows. Each row pairs display metadata with a
 * string getter and setter that convert to and from a typed value in MellaVioConfig.COMMON. The
 * ofInt, ofString and ofBool factories wrap typed suppliers and consumers, so callers can read and
 * write any row through currentValue and setRawValue without knowing its type. INT rows clamp
 * whatever they parse to the row's bounds, BOOL rows go through Boolean parsing, and byId finds a
 * row by its id string.
 */
package com.mellavio.gui;

import com.mellavio.config.MellaVioConfig;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * All COMMON-config entries reachable from the in-game Global Configs editor.
 *
 * <p>Rows can be any combination of integers, strings, and booleans. Ints
 * and strings are edited through an anvil; bools can be flipped with
 * {@link #toggleBool()}. Anvil edits feed {@link
 * MellaVioConfig.SPEC#save()} and a {@link
 * com.mellavio.core.MarkerPalette#rebuildFromConfig()}.</p>
 */
public final class ConfigKind {

    /**
     * Set by the factory that built the row; only INT rows give intMin and intMax any meaning, and
     * toggleBool acts only on BOOL.
     */
    public enum Type { INT, STRING, BOOL }

    /**
     * Lookup key for byId; it must be unique across ALL, because a duplicate would shadow any
     * later row with the same id.
     */
    public final String id;
    public final String label;
    public final String description;
    public final Type type;
    /** Inclusive bounds when {@link #type} is INT; ignored otherwise. */
    public final int intMin;
    /**
     * For STRING and BOOL rows both bounds are 0.
     */
    public final int intMax;

    /**
     * Always yields the string form of the value, so a BOOL row reads "true" or "false" and an INT
     * row reads its decimal digits.
     */
    private final Supplier<String> getter;
    private final Consumer<String> setter;

    /**
     * Private, so rows come only from the three factories and their lambdas always work on
     * strings.
     */
    private ConfigKind(String id, String label, String description,
                       Type type, int intMin, int intMax,
                       Supplier<String> getter, Consumer<String> setter) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.type = type;
        this.intMin = intMin;
        this.intMax = intMax;
        this.getter = getter;
        this.setter = setter;
    }

    /** Returns the current value as a string (used by anvil input and
     *  by the boolean toggle). */
    public String currentValue() { return getter.get(); }

    /** Applies a raw string value. INT parses + clamps; STRING
     *  forwards verbatim; BOOL parses "true"/"false". */
    public void setRawValue(String text) { setter.accept(text); }

    /**
     * Called inside each lambda rather than once when ALL is built, so every read and write uses
     * COMMON as it stands at call time.
     */
    private static MellaVioConfig.Common cfg() {
        return MellaVioConfig.COMMON;
    }

    private static ConfigKind ofInt(String id, String label, String desc,
                                    int min, int max,
                                    Supplier<Integer> g, Consumer<Integer> s) {
        // Unparseable text falls back to min, not to the current value, and is then clamped. For
        // spawnY (range -2048 to 2048), "5000" stores 2048 and "abc" stores -2048. For
        // rotationIntervalSeconds, "30" stores 60.
        return new ConfigKind(id, label, desc, Type.INT, min, max,
            () -> String.valueOf(g.get()),
            text -> s.accept(Math.max(min, Math.min(max, parseIntStrict(text, min)))));
    }

    private static ConfigKind ofString(String id, String label, String desc,
                                       Supplier<String> g, Consumer<String> s) {
        // Bounds are passed as 0, 0 because STRING rows never read them. The getter and setter
        // pass through unchanged, so an empty string is stored as-is.
        return new ConfigKind(id, label, desc, Type.STRING, 0, 0, g, s);
    }

    private static ConfigKind ofBool(String id, String label, String desc,
                                     Supplier<Boolean> g, Consumer<Boolean> s) {
        // Boolean.parseBoolean gives true only for "true" in any letter case after trimming. So
        // "yes", "1" or null all store false.
        return new ConfigKind(id, label, desc, Type.BOOL, 0, 0,
            () -> Boolean.toString(g.get()),
            text -> s.accept(Boolean.parseBoolean(text == null ? "false" : text.trim())));
    }

    /** Toggle a boolean entry. No-op for non-boolean rows. */
    public void toggleBool() {
        if (type != Type.BOOL) return;
        // The value returned here comes from Boolean.toString in the ofBool getter, so it always
        // parses back to the stored boolean.
        boolean current = Boolean.parseBoolean(currentValue());
        // Goes through the string setter like any anvil edit, so the flip reaches the config by
        // the same path.
        setRawValue(Boolean.toString(!current));
    }

    private static int parseIntStrict(String text, int fallback) {
        if (text == null) return fallback;
        // Trimming lets " 42 " parse. Text that overflows int, such as "99999999999", throws
        // NumberFormatException and returns the fallback, like any non-numeric text.
        try { return Integer.parseInt(text.trim()); }
        catch (NumberFormatException ex) { return fallback; }
    }

    /**
     * List.of gives an immutable list, and its order is the row order. Integer.MAX_VALUE upper
     * bounds leave those INT rows effectively unbounded above. spawnX and spawnZ accept the full
     * int range, so they never clamp a parsed value.
     */
    public static final List<ConfigKind> ALL = List.of(
        ofInt("rotationIntervalSeconds",
            "Rotation Interval (s)",
            "Seconds between automatic dungeon rotations.",
            60, Integer.MAX_VALUE,
            () -> cfg().rotationIntervalSeconds.get(),
            v -> cfg().rotationIntervalSeconds.set(v)),
        ofInt("preRotationCooldownSeconds",
            "Pre-Rotation Cooldown (s)",
            "Seconds before a rotation during which new dungeon entries are refused.",
            0, Integer.MAX_VALUE,
            () -> cfg().preRotationCooldownSeconds.get(),
            v -> cfg().preRotationCooldownSeconds.set(v)),
        ofInt("preRotationWarningSeconds",
            "Pre-Rotation Warning (s)",
            "Seconds before a rotation when an in-dungeon warning is broadcast.",
            0, Integer.MAX_VALUE,
            () -> cfg().preRotationWarningSeconds.get(),
            v -> cfg().preRotationWarningSeconds.set(v)),
        ofInt("bossRevealSampleRadius",
            "Boss Reveal Sample Radius",
            "Chebyshev radius searched around each pink-concrete marker for a sample block when the boss dies.",
            1, 32,
            () -> cfg().bossRevealSampleRadius.get(),
            v -> cfg().bossRevealSampleRadius.set(v)),
        ofInt("bossBountyCount",
            "Boss Bounty Count",
            "How many bounty entities to spawn at each boss death.",
            0, 64,
            () -> cfg().bossBountyCount.get(),
            v -> cfg().bossBountyCount.set(v)),

        ofInt("mob.veryEasy.countPerMarker",
            "Mob/Marker — Very Easy",
            "Mobs spawned per Very Easy marker.",
            1, 64,
            () -> cfg().veryEasy.countPerMarker.get(),
            v -> cfg().veryEasy.countPerMarker.set(v)),
        ofInt("mob.easy.countPerMarker",
            "Mob/Marker — Easy",
            "Mobs spawned per Easy marker.",
            1, 64,
            () -> cfg().easy.countPerMarker.get(),
            v -> cfg().easy.countPerMarker.set(v)),
        ofInt("mob.medium.countPerMarker",
            "Mob/Marker — Medium",
            "Mobs spawned per Medium marker.",
            1, 64,
            () -> cfg().medium.countPerMarker.get(),
            v -> cfg().medium.countPerMarker.set(v)),
        ofInt("mob.hard.countPerMarker",
            "Mob/Marker — Hard",
            "Mobs spawned per Hard marker.",
            1, 64,
            () -> cfg().hard.countPerMarker.get(),
            v -> cfg().hard.countPerMarker.set(v)),
        ofInt("mob.veryHard.countPerMarker",
            "Mob/Marker — Very Hard",
            "Mobs spawned per Very Hard marker.",
            1, 64,
            () -> cfg().veryHard.countPerMarker.get(),
            v -> cfg().veryHard.countPerMarker.set(v)),
        ofInt("mob.boss.countPerMarker",
            "Mob/Marker — Boss",
            "Mobs spawned per Boss marker.",
            1, 64,
            () -> cfg().boss.countPerMarker.get(),
            v -> cfg().boss.countPerMarker.set(v)),

        ofInt("spawnX",
            "Spawn X",
            "Host-dim X (block) of the dungeon paste anchor; also the fallback player arrival X. "
                + "Editing re-pastes any active dungeon.",
            Integer.MIN_VALUE, Integer.MAX_VALUE,
            () -> cfg().spawnX.get(),
            v -> cfg().spawnX.set(v)),
        ofInt("spawnY",
            "Spawn Y",
            "Host-dim Y (block) of the dungeon paste anchor; also the fallback player arrival Y. "
                + "Editing re-pastes any active dungeon.",
            -2048, 2048,
            () -> cfg().spawnY.get(),
            v -> cfg().spawnY.set(v)),
        ofInt("spawnZ",
            "Spawn Z",
            "Host-dim Z (block) of the dungeon paste anchor; also the fallback player arrival Z. "
                + "Editing re-pastes any active dungeon.",
            Integer.MIN_VALUE, Integer.MAX_VALUE,
            () -> cfg().spawnZ.get(),
            v -> cfg().spawnZ.set(v)),

        ofString("hostDimension",
            "Host Dimension",
            "Dimension ID where active dungeons are pasted (e.g. javd:void).",
            () -> cfg().hostDimension.get(),
            s -> cfg().hostDimension.set(s)),
        ofString("chestFacing",
            "Chest Facing",
            "Default facing for placed chests: north, south, east, west, or random.",
            () -> cfg().chestFacing.get(),
            s -> cfg().chestFacing.set(s)),
        ofString("bossBountyEntity",
            "Boss Bounty Entity",
            "Entity-type ID spawned at a boss's death location.",
            () -> cfg().bossBountyEntity.get(),
            s -> cfg().bossBountyEntity.set(s)),
        ofString("bossBountyHeldItem",
            "Boss Bounty Held Item",
            "Item placed in each spawned bounty entity's main hand. Empty disables.",
            () -> cfg().bossBountyHeldItem.get(),
            s -> cfg().bossBountyHeldItem.set(s)),
        ofString("bossBountyExtraNbt",
            "Boss Bounty Extra NBT",
            "SNBT merged into each spawned bounty entity after spawn. '{}' disables.",
            () -> cfg().bossBountyExtraNbt.get(),
            s -> cfg().bossBountyExtraNbt.set(s)),

        ofBool("rerollChestsOnLoad",
            "Reroll Chests On Load",
            "If on, chest contents are rerolled every time a dungeon is loaded.",
            () -> cfg().rerollChestsOnLoad.get(),
            v -> cfg().rerollChestsOnLoad.set(v)),
        ofBool("dungeonNightVision",
            "Dungeon Night Vision",
            "If on, players get infinite particle-less night vision a quarter second after entry; "
                + "pre-existing night vision is restored on exit minus time spent inside.",
            () -> cfg().dungeonNightVision.get(),
            v -> cfg().dungeonNightVision.set(v))
    );

    /** Lookup helper; returns null for an unknown id. */
    public static ConfigKind byId(String id) {
        // Linear scan that returns the first row whose id matches. A null argument matches
        // nothing, because String.equals(null) is false.
        for (ConfigKind k : ALL) if (k.id.equals(id)) return k;
        // Reached for an unknown or null id. Callers must check for null before using the result.
        return null;
    }
}
