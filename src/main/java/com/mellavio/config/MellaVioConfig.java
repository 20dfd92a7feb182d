/*
 * Declares the mod's common config schema with Forge's ForgeConfigSpec builder and exposes the
 * built SPEC alongside COMMON, the holder of typed value handles. The static initializer runs
 * Common's constructor against one builder and only then builds SPEC, so every handle is bound to
 * that spec. Common groups its keys into rotation, rules, hosting, markers, mobs, chests and
 * bossBounty sections by pairing each push with a pop, and TierMobs and TierChests add one
 * subsection per tier. Handles give configured values only once the spec is loaded, which is why
 * ConfigCache checks SPEC.isLoaded() first.
 */
package com.mellavio.config;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class MellaVioConfig {
    public static final ForgeConfigSpec SPEC;
    public static final Common COMMON;

    static {
        // COMMON must be constructed before build(), because build() makes the spec from the
        // values already defined on this builder.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        COMMON = new Common(builder);
        SPEC = builder.build();
    }

    private MellaVioConfig() {}

    /**
     * Holds one handle per config key. The constructor is package-private, and here the static
     * initializer creates the single instance.
     */
    public static final class Common {
        public final ForgeConfigSpec.IntValue rotationIntervalSeconds;
        public final ForgeConfigSpec.IntValue preRotationCooldownSeconds;
        public final ForgeConfigSpec.IntValue preRotationWarningSeconds;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> disabledActions;
        public final ForgeConfigSpec.ConfigValue<String> hostDimension;
        public final ForgeConfigSpec.BooleanValue rerollChestsOnLoad;
        public final ForgeConfigSpec.BooleanValue dungeonNightVision;
        public final ForgeConfigSpec.IntValue spawnX;
        public final ForgeConfigSpec.IntValue spawnY;
        public final ForgeConfigSpec.IntValue spawnZ;
        public final ForgeConfigSpec.IntValue activationClearCellsPerTick;
        public final ForgeConfigSpec.IntValue activationMobMarkersPerTick;
        public final ForgeConfigSpec.IntValue activationChestMarkersPerTick;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> entranceTriggerBlocks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> exitPadBlocks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> spawnPadBlocks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> bossRevealBlocks;
        public final ForgeConfigSpec.IntValue bossRevealSampleRadius;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> bossGateBlocks;
        public final ForgeConfigSpec.IntValue bossGateSampleRadius;
        public final TierMobs veryEasy;
        public final TierMobs easy;
        public final TierMobs medium;
        public final TierMobs hard;
        public final TierMobs veryHard;
        public final TierMobs boss;
        public final TierChests chestVeryEasy;
        public final TierChests chestEasy;
        public final TierChests chestMedium;
        public final TierChests chestHard;
        public final TierChests chestVeryHard;
        public final TierChests chestBoss;
        public final ForgeConfigSpec.ConfigValue<String> chestFacing;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> chestBlocks;
        public final ForgeConfigSpec.ConfigValue<String> bossBountyEntity;
        public final ForgeConfigSpec.ConfigValue<String> bossBountyHeldItem;
        public final ForgeConfigSpec.IntValue bossBountyCount;
        public final ForgeConfigSpec.ConfigValue<String> bossBountyExtraNbt;

        Common(ForgeConfigSpec.Builder b) {
            // Every push below is closed by a pop before the next section starts. An unmatched
            // push would nest all later keys under this path, as in
            // rotation.rules.disabledActions.
            b.push("rotation");
            // Default 3 * 60 * 60 = 10800 seconds, which is three hours. The floor of 60 keeps the
            // interval at one minute or more.
            rotationIntervalSeconds = b.comment("Seconds between dungeon rotations.")
                    .defineInRange("rotationIntervalSeconds", 3 * 60 * 60, 60, Integer.MAX_VALUE);
            // Default 5 * 60 = 300 seconds. This value and the warning below are each bounded only
            // by 0 and Integer.MAX_VALUE, with no check against the interval or against each
            // other.
            preRotationCooldownSeconds = b.comment("Seconds before a rotation during which new entries are refused.")
                    .defineInRange("preRotationCooldownSeconds", 5 * 60, 0, Integer.MAX_VALUE);
            preRotationWarningSeconds = b.comment("Seconds before a rotation when an in-dungeon warning is broadcast.")
                    .defineInRange("preRotationWarningSeconds", 60, 0, Integer.MAX_VALUE);
            b.pop();

            b.push("rules");
            // The validator checks only that each element is a String, so any text is accepted.
            // ConfigCache lowercases both the entries and each queried action, so BLOCK_BREAK here
            // matches block_break.
            disabledActions = b.comment("Actions disallowed inside any active dungeon region.", "Recognised values: block_break, block_place")
                    .defineList("disabledActions", Arrays.asList("block_break", "block_place"), o -> o instanceof String);
            b.pop();

            b.push("hosting");
            // A namespaced dimension id. ConfigCache turns it into a Level resource key and yields
            // null when the id does not parse.
            hostDimension = b.comment("Dimension in which active dungeons are pasted.")
                    .define("hostDimension", "javd:void");
            rerollChestsOnLoad = b.comment("If true, chest contents are rerolled every time a dungeon is loaded.")
                    .define("rerollChestsOnLoad", true);
            dungeonNightVision = b.comment(
                    "If true, players are given infinite particle-less night vision a quarter",
                    "second after teleporting into the host dim. The effect is removed on exit",
                    "or death; any pre-existing finite night vision is restored on exit with",
                    "its remaining duration adjusted for time spent inside the dungeon.")
                    .define("dungeonNightVision", false);
            // X and Z accept the full int range, while Y below is bounded to -2048..2048. With the
            // defaults 0, 64, 0, the described fallback arrival point is 0.5, 64, 0.5.
            spawnX = b.comment(
                    "Host-dim X (block coord) of the dungeon paste anchor (inclusive min corner).",
                    "Also used as the fallback player arrival X when no spawn-pad marker exists",
                    "(player lands at x+0.5). Editing this in-game re-pastes any active dungeon.")
                    .defineInRange("spawnX", 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            spawnY = b.comment(
                    "Host-dim Y (block coord) of the dungeon paste anchor (inclusive min corner).",
                    "Also used as the fallback player arrival Y when no spawn-pad marker exists.",
                    "Editing this in-game re-pastes any active dungeon.")
                    .defineInRange("spawnY", 64, -2048, 2048);
            spawnZ = b.comment(
                    "Host-dim Z (block coord) of the dungeon paste anchor (inclusive min corner).",
                    "Also used as the fallback player arrival Z when no spawn-pad marker exists",
                    "(player lands at z+0.5). Editing this in-game re-pastes any active dungeon.")
                    .defineInRange("spawnZ", 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // Default 65536 = 2^16 cells, and 40³ = 64000 is the nearby cube the comment cites.
            // Range 1024 to 1 << 22 = 4194304. At the default, a 128 × 128 × 128 region of 2097152
            // cells needs at least 2097152 / 65536 = 32 ticks to clear.
            activationClearCellsPerTick = b.comment(
                    "Maximum cells the activation state machine will erase per server tick",
                    "while clearing the previous dungeon's region. Lower values reduce per-tick",
                    "lag at the cost of a longer total clear time. 65536 ≈ a 40³ slab/tick.")
                    .defineInRange("activationClearCellsPerTick", 65536, 1024, 1 << 22);
            // Default 16, range 1..1024. At 16 markers per tick and a tier whose countPerMarker is
            // at its maximum of 64, one tick can request up to 16 × 64 = 1024 spawns.
            activationMobMarkersPerTick = b.comment(
                    "Maximum mob-marker positions populated per tick during activation.",
                    "Each marker can spawn multiple mobs (per its tier's countPerMarker), and",
                    "each spawn pays finalizeSpawn cost; 16/tick is safe for most tiers.")
                    .defineInRange("activationMobMarkersPerTick", 16, 1, 1024);
            activationChestMarkersPerTick = b.comment(
                    "Maximum chest-marker positions populated per tick during activation.",
                    "Each marker rolls one loot table; 32/tick is safe for typical tables.")
                    .defineInRange("activationChestMarkersPerTick", 32, 1, 1024);
            b.pop();

            b.push("markers");
            // This list and the other marker lists check only that each element is a String, not
            // that the id names a registered block.
            entranceTriggerBlocks = b.comment("Blocks that trigger entry into the host dim when stepped on inside a registered entrance chunk.")
                    .defineList("entranceTriggerBlocks", List.of("minecraft:red_wool"), o -> o instanceof String);
            exitPadBlocks = b.comment("Blocks that teleport a player back to their return point when stepped on inside the host dim.")
                    .defineList("exitPadBlocks", List.of("minecraft:purple_wool"), o -> o instanceof String);
            spawnPadBlocks = b.comment("Blocks marking the player arrival pad inside a dungeon template.")
                    .defineList("spawnPadBlocks", List.of("minecraft:black_concrete"), o -> o instanceof String);
            bossRevealBlocks = b.comment(
                    "Blocks that are stripped to air when a dungeon activates and replaced",
                    "with the nearest non-air, non-block-entity neighbour when the boss dies.",
                    "Used to seal off bonus rooms / reveal walls only after a boss kill.")
                    .defineList("bossRevealBlocks", List.of("minecraft:pink_concrete"), o -> o instanceof String);
            // Default 10, range 1..32. bossGateSampleRadius below uses the same bounds but samples
            // at activation, where this radius samples when the boss dies.
            bossRevealSampleRadius = b.comment(
                    "Maximum Chebyshev radius (in blocks) searched around each boss-reveal",
                    "marker for a sample block when the boss dies. Larger values find a match",
                    "in sparser geometry but cost more lookups per marker.")
                    .defineInRange("bossRevealSampleRadius", 10, 1, 32);
            bossGateBlocks = b.comment(
                    "Blocks that are replaced with the nearest non-air, non-block-entity",
                    "neighbour when a dungeon activates and stripped to air when the boss dies.",
                    "Inverse of bossRevealBlocks: used to wall off paths until the boss is killed.")
                    .defineList("bossGateBlocks", List.of("minecraft:purple_concrete"), o -> o instanceof String);
            bossGateSampleRadius = b.comment(
                    "Maximum Chebyshev radius (in blocks) searched around each boss-gate",
                    "marker for a sample block at activation. Larger values find a match",
                    "in sparser geometry but cost more lookups per marker.")
                    .defineInRange("bossGateSampleRadius", 10, 1, 32);
            b.pop();

            b.push("mobs");
            // Each TierMobs call pushes its own subsection, so keys land at paths like
            // mobs.veryEasy.blocks. All six tiers default to one marker block, one mob type and
            // one mob per marker.
            veryEasy = new TierMobs(b, "veryEasy", List.of("minecraft:white_wool"), List.of("minecraft:zombie"), 1);
            easy = new TierMobs(b, "easy", List.of("minecraft:lime_wool"), List.of("minecraft:husk"), 1);
            medium = new TierMobs(b, "medium", List.of("minecraft:orange_wool"), List.of("minecraft:skeleton"), 1);
            hard = new TierMobs(b, "hard", List.of("minecraft:yellow_wool"), List.of("minecraft:stray"), 1);
            veryHard = new TierMobs(b, "veryHard", List.of("minecraft:red_wool"), List.of("minecraft:zombified_piglin"), 1);
            boss = new TierMobs(b, "boss", List.of("minecraft:black_wool"), List.of("minecraft:rabbit"), 1);
            b.pop();

            b.push("chests");
            // Chest tiers reuse the tier names under chests, giving paths like
            // chests.veryEasy.lootTables. The first five tiers each default to one concrete colour
            // as their marker block.
            chestVeryEasy = new TierChests(b, "veryEasy", List.of("minecraft:white_concrete"), List.of("minecraft:chests/village/village_plains_house"));
            chestEasy = new TierChests(b, "easy", List.of("minecraft:lime_concrete"), List.of("minecraft:chests/simple_dungeon"));
            chestMedium = new TierChests(b, "medium", List.of("minecraft:orange_concrete"), List.of("minecraft:chests/abandoned_mineshaft"));
            chestHard = new TierChests(b, "hard", List.of("minecraft:yellow_concrete"), List.of("minecraft:chests/stronghold_corridor"));
            chestVeryHard = new TierChests(b, "veryHard", List.of("minecraft:red_concrete"), List.of("minecraft:chests/nether_bridge"));
            // The boss chest tier has no marker blocks by default, so no captured block maps to it
            // until blocks are configured.
            chestBoss = new TierChests(b, "boss", List.of(), List.of("minecraft:chests/end_city_treasure"));

            // The stored key is chests.facing, not the field name. define() checks only the type,
            // so any string is stored, and interpreting it is left to the code that reads the
            // value.
            chestFacing = b.comment("Facing direction for placed chests: north, south, east, west, or random.")
                    .define("facing", "random");
            // Sits in the chests section beside the tier subsections, so its path is
            // chests.chestBlocks.
            chestBlocks = b.comment(
                    "Chest blocks to randomly choose from when placing a loot chest.",
                    "Unregistered IDs are skipped. Falls back to minecraft:chest if none resolve.",
                    "Default rotates through Quark's wood-variant chests.")
                    .defineList("chestBlocks", List.of(
                            "quark:oak_chest", "quark:spruce_chest", "quark:birch_chest",
                            "quark:jungle_chest", "quark:acacia_chest", "quark:dark_oak_chest",
                            "quark:mangrove_chest", "quark:cherry_chest", "quark:bamboo_chest",
                            "quark:azalea_chest", "quark:blossom_chest", "quark:crimson_chest",
                            "quark:warped_chest", "quark:nether_brick_chest", "quark:prismarine_chest",
                            "quark:purpur_chest", "quark:ancient_chest"), o -> o instanceof String);
            b.pop();

            // Keys in this section use short names, so bossBountyCount is stored as
            // bossBounty.count.
            b.push("bossBounty");
            bossBountyEntity = b.comment("Entity type spawned at a boss's death location.")
                    .define("entity", "alexsmobs:cockroach");
            bossBountyHeldItem = b.comment("Item placed in each spawned bounty entity's main hand. Empty string disables.")
                    .define("heldItem", "alexsmobs:maraca");
            // Unlike countPerMarker, whose floor is 1, this range starts at 0.
            bossBountyCount = b.comment("How many bounty entities to spawn at each boss death.")
                    .defineInRange("count", 3, 0, 64);
            // Stored as an SNBT string. The default is a compound with two byte flags set to 1.
            bossBountyExtraNbt = b.comment(
                    "SNBT merged into each spawned bounty entity after spawn.",
                    "Used to set behavioural flags. Default makes Alex's cockroaches dance.",
                    "Set to '{}' to disable.")
                    .define("extraNbt", "{Maracas:1b,Dancing:1b}");
            b.pop();
        }
    }

    /**
     * Per-tier mob settings. One class serves all six mob tiers, and each instance is built under
     * its own section name.
     */
    public static final class TierMobs {
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> blocks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> mobs;
        public final ForgeConfigSpec.IntValue countPerMarker;

        /**
         * Pushes section before defining and pops afterwards, so repeated key names such as blocks
         * stay distinct per tier. The caller must already have pushed the mobs section.
         */
        TierMobs(ForgeConfigSpec.Builder b, String section, List<String> defaultBlocks, List<String> defaultMobs, int defaultCount) {
            b.push(section);
            blocks = b.comment("Block IDs whose presence inside a captured dungeon spawns this tier's mobs.")
                    .defineList("blocks", defaultBlocks, o -> o instanceof String);
            mobs = b.comment("Entity-type IDs spawned at each marker; one is picked at random per marker.")
                    .defineList("mobs", defaultMobs, o -> o instanceof String);
            // Range 1..64, so each marker asks for at least one mob. Common passes 1 as the
            // default for every tier.
            countPerMarker = b.comment("How many mobs to spawn at each marker block.")
                    .defineInRange("countPerMarker", defaultCount, 1, 64);
            b.pop();
        }
    }

    /**
     * Per-tier chest settings: marker blocks and candidate loot tables, with no count.
     */
    public static final class TierChests {
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> blocks;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> lootTables;

        /**
         * Uses the same push and pop bracketing as TierMobs, inside the caller's chests section.
         */
        TierChests(ForgeConfigSpec.Builder b, String section, List<String> defaultBlocks, List<String> defaultLootTables) {
            b.push(section);
            blocks = b.comment("Block IDs whose presence inside a captured dungeon becomes a loot chest of this tier.")
                    .defineList("blocks", defaultBlocks, o -> o instanceof String);
            lootTables = b.comment("Loot table IDs; one is picked at random per chest. Vanilla rolls when first opened.")
                    .defineList("lootTables", defaultLootTables, o -> o instanceof String);
            b.pop();
        }
    }
}
