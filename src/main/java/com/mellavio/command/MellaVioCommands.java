/*
 * Registers the /dungeon command tree and a bare /worldboss command with Brigadier when the
 * command-registration event fires, and implements each subcommand as a static handler that
 * returns a Brigadier result: 0 on failure, otherwise 1 or the number of items listed. Handlers
 * hold no state of their own; each call looks up DungeonsSavedData, the DungeonStore template
 * files, EntranceService or the host and rotation managers from the command source's server.
 * Capture through set writes both a template file and an index entry, and info and the boss
 * handlers later read that file's Meta compound, so a dungeon must be captured before a boss room
 * can be recorded for it. Every handler reports through ok and err, and the handlers that create
 * or send something by name run validateName before touching storage or the network.
 */
package com.mellavio.command;

import com.mellavio.MellaVio;
import com.mellavio.core.Difficulty;
import com.mellavio.core.MarkerPalette;
import com.mellavio.entrance.EntranceService;
import com.mellavio.gui.DungeonManageMenu;
import com.mellavio.gui.DungeonManageMenuTicker;
import com.mellavio.host.HostManager;
import com.mellavio.host.RotationManager;
import com.mellavio.integration.Integrations;
import com.mellavio.integration.WorldEditAdapter;
import com.mellavio.integration.WorldEditSelection;
import com.mellavio.network.MellaVioNetwork;
import com.mellavio.network.RequestItemS2CPacket;
import com.mellavio.network.SaveItemS2CPacket;
import com.mellavio.storage.ActiveDungeon;
import com.mellavio.storage.DungeonIndexEntry;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.EntranceChunk;
import com.mellavio.storage.WorldBoss;
import com.mellavio.template.DungeonCapture;
import com.mellavio.template.DungeonStore;
import com.mellavio.template.DungeonTemplate;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootDataType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /dungeon command tree, plus the top-level /worldboss locator.
 * Lifecycle commands ({@code activate}, {@code deactivate}, {@code rotate}) operate on the
 * active record; the pool-side commands ({@code set}, {@code list}, {@code info}, {@code remove},
 * {@code boss}) manage the template files and their metadata.
 */
@Mod.EventBusSubscriber(modid = "mellavio")
public final class MellaVioCommands {

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private MellaVioCommands() {}

    /**
     * Offers the keys of the dungeon index. A template file that exists without an index entry is
     * therefore never suggested, even though remove can still delete it by name.
     */
    private static final SuggestionProvider<CommandSourceStack> DUNGEON_NAMES = (ctx, builder) -> {
        MinecraftServer server = ctx.getSource().m_81377_();
        return suggestNames(server, builder);
    };

    /**
     * Offers the labels of registered entrances, the same map keys that entranceRemove and
     * entranceTp look up.
     */
    private static final SuggestionProvider<CommandSourceStack> ENTRANCE_NAMES = (ctx, builder) -> {
        MinecraftServer server = ctx.getSource().m_81377_();
        return suggestEntrances(server, builder);
    };

    /**
     * Offers only index entries that have a boss room, so boss remove suggests exactly the names
     * bossRemove will accept. The entry's own name() is used rather than the map key.
     */
    private static final SuggestionProvider<CommandSourceStack> BOSS_ROOM_NAMES = (ctx, builder) -> {
        MinecraftServer server = ctx.getSource().m_81377_();
        return suggestBossDungeons(server, builder);
    };

    /**
     * These three words are suggestions only. The argument is a free word handed to
     * Difficulty.parse, so other text typed there still reaches parse.
     */
    private static final SuggestionProvider<CommandSourceStack> DIFFICULTIES = (ctx, builder) ->
            SharedSuggestionProvider.m_82967_(new String[]{"easy", "normal", "hard"}, builder);

    /**
     * Suggests the resource ids that the server's loot data lists for the given LootDataType, for
     * the importloottable argument. The list is built on each request, so it reflects whatever
     * loot data the server currently has loaded.
     */
    private static final SuggestionProvider<CommandSourceStack> LOOT_TABLES = (ctx, builder) -> {
        MinecraftServer server = ctx.getSource().m_81377_();
        return SharedSuggestionProvider.m_82926_(
                server.m_278653_().m_278706_(LootDataType.f_278413_), builder);
    };

    /**
     * Kept in step with the switch in help: every word here has a matching case there. A new topic
     * needs both a word here and a case there, or it is either hidden from completion or answered
     * as unknown.
     */
    private static final SuggestionProvider<CommandSourceStack> HELP_TOPICS = (ctx, builder) ->
            SharedSuggestionProvider.m_82967_(new String[]{
                    "status", "help", "set", "list", "info", "remove", "entrance",
                    "activate", "deactivate", "rotate", "reload",
                    "boss", "worldboss", "manage",
                    "importloottable", "debug"
            }, builder);

    /**
     * Forge calls this static listener through the class's EventBusSubscriber annotation whenever
     * commands are registered, and the event supplies the dispatcher to fill.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Builds the whole tree in one register call, plus a second call for /worldboss. Only status
     * and help lack a requires predicate; every other branch carries the level-2 check that help
     * also uses as isOp, and Brigadier hides failing branches from completion. Where a node both
     * executes and has children, stopping early picks the short form: set or boss with only a name
     * reads the WorldEdit selection, activate without a difficulty uses NORMAL, and manage without
     * a name opens the global view.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A requires on a parent literal guards its whole subtree, so entrance set, remove, list
        // and tp share one check. Under boss, the literals list and remove sit beside the name
        // argument. Brigadier prefers a matching literal, so those two words after boss always
        // resolve to the literals and never to a dungeon name.
        dispatcher.register(Commands.m_82127_("dungeon")
                .then(Commands.m_82127_("status")
                        .executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("help")
                        .executes(ctx -> help(ctx.getSource(), null))
                        .then(Commands.m_82129_("topic", StringArgumentType.word())
                                .suggests(HELP_TOPICS)
                                .executes(ctx -> help(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "topic")))))
                .then(Commands.m_82127_("set")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ctx -> setFromSelection(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))
                                .then(Commands.m_82129_("pos1", BlockPosArgument.m_118239_())
                                        .then(Commands.m_82129_("pos2", BlockPosArgument.m_118239_())
                                                .executes(ctx -> setFromCoords(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        BlockPosArgument.m_118242_(ctx, "pos1"),
                                                        BlockPosArgument.m_118242_(ctx, "pos2")))))))
                .then(Commands.m_82127_("list")
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> list(ctx.getSource())))
                .then(Commands.m_82127_("info")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(DUNGEON_NAMES)
                                .executes(ctx -> info(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(Commands.m_82127_("remove")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(DUNGEON_NAMES)
                                .executes(ctx -> remove(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(Commands.m_82127_("entrance")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(ctx -> entranceSet(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(ENTRANCE_NAMES)
                                        .executes(ctx -> entranceRemove(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> entranceList(ctx.getSource())))
                        .then(Commands.m_82127_("tp")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(ENTRANCE_NAMES)
                                        .executes(ctx -> entranceTp(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name"))))))
                .then(Commands.m_82127_("activate")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(DUNGEON_NAMES)
                                .executes(ctx -> activate(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"),
                                        Difficulty.NORMAL))
                                .then(Commands.m_82129_("difficulty", StringArgumentType.word())
                                        .suggests(DIFFICULTIES)
                                        .executes(ctx -> activate(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name"),
                                                Difficulty.parse(StringArgumentType.getString(ctx, "difficulty")))))))
                .then(Commands.m_82127_("deactivate")
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> deactivate(ctx.getSource())))
                .then(Commands.m_82127_("rotate")
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> rotate(ctx.getSource())))
                .then(Commands.m_82127_("reload")
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> reload(ctx.getSource())))
                .then(Commands.m_82127_("boss")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> bossList(ctx.getSource())))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(BOSS_ROOM_NAMES)
                                        .executes(ctx -> bossRemove(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(DUNGEON_NAMES)
                                .executes(ctx -> bossSetFromSelection(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))
                                .then(Commands.m_82129_("pos1", BlockPosArgument.m_118239_())
                                        .then(Commands.m_82129_("pos2", BlockPosArgument.m_118239_())
                                                .executes(ctx -> bossSetFromCoords(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        BlockPosArgument.m_118242_(ctx, "pos1"),
                                                        BlockPosArgument.m_118242_(ctx, "pos2")))))))
                .then(Commands.m_82127_("worldboss")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("bbox")
                                .then(Commands.m_82129_("pos1", BlockPosArgument.m_118239_())
                                        .then(Commands.m_82129_("pos2", BlockPosArgument.m_118239_())
                                                .executes(ctx -> worldBossSetBbox(
                                                        ctx.getSource(),
                                                        BlockPosArgument.m_118242_(ctx, "pos1"),
                                                        BlockPosArgument.m_118242_(ctx, "pos2")))))))
                .then(Commands.m_82127_("manage")
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> manage(ctx.getSource(), null))
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests(DUNGEON_NAMES)
                                .executes(ctx -> manage(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(Commands.m_82127_("importloottable")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("loot_table", ResourceLocationArgument.m_106984_())
                                .suggests(LOOT_TABLES)
                                .executes(ctx -> importLootTable(
                                        ctx.getSource(),
                                        ResourceLocationArgument.m_107011_(ctx, "loot_table")))))
                .then(Commands.m_82127_("debug")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("item")
                                .then(Commands.m_82127_("copy")
                                        .then(Commands.m_82129_("nickname", StringArgumentType.word())
                                                .executes(ctx -> debugItemCopy(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "nickname")))))
                                .then(Commands.m_82127_("give")
                                        .then(Commands.m_82129_("nickname", StringArgumentType.word())
                                                .executes(ctx -> debugItemGive(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "nickname"))))))));

        // Top-level /worldboss locator.
        dispatcher.register(Commands.m_82127_("worldboss")
                .executes(ctx -> worldBossLocate(ctx.getSource())));
    }

    /**
     * Supplies dungeon-index names for the DUNGEON_NAMES provider.
     */
    private static CompletableFuture<Suggestions> suggestNames(MinecraftServer server, SuggestionsBuilder builder) {
        // With no server there is no saved data to read, so an empty, already-completed suggestion
        // set is returned.
        if (server == null) return builder.buildFuture();
        DungeonsSavedData state = DungeonsSavedData.get(server);
        return SharedSuggestionProvider.m_82970_(state.index().keySet(), builder);
    }

    /**
     * Supplies entrance labels. It uses the same null-server guard as suggestNames.
     */
    private static CompletableFuture<Suggestions> suggestEntrances(MinecraftServer server, SuggestionsBuilder builder) {
        if (server == null) return builder.buildFuture();
        return SharedSuggestionProvider.m_82970_(EntranceService.all(server).keySet(), builder);
    }

    /**
     * Filters index entries on hasBossRoom and maps them to their names before handing them to the
     * builder. A server-less source gets no suggestions.
     */
    private static CompletableFuture<Suggestions> suggestBossDungeons(MinecraftServer server, SuggestionsBuilder builder) {
        if (server == null) return builder.buildFuture();
        DungeonsSavedData state = DungeonsSavedData.get(server);
        return SharedSuggestionProvider.m_82970_(
                state.index().values().stream().filter(DungeonIndexEntry::hasBossRoom)
                        .map(DungeonIndexEntry::name).toList(), builder);
    }

    // ---------- /dungeon set ----------

    private static int setFromSelection(CommandSourceStack src, String name) {
        // The name is checked first, so an invalid name is rejected even when WorldEdit is absent.
        // The selection route then needs, in order, WorldEdit loaded, a player source, a
        // selection, and the selection's dimension loaded.
        if (!validateName(src, name)) return 0;
        if (!Integrations.isWorldEditLoaded()) {
            err(src, "WorldEdit is not loaded — pass coordinates: /dungeon set <name> <pos1> <pos2>");
            return 0;
        }
        ServerPlayer player;
        try {
            // Getting the player throws for a non-player source. The catch turns that into an
            // error message instead of letting the command fail with an exception.
            player = src.m_81375_();
        } catch (Exception e) {
            err(src, "Selection-mode requires a player source.");
            return 0;
        }
        // A null selection means the player has not marked both corners, so there is nothing to
        // capture.
        WorldEditSelection sel = WorldEditAdapter.getSelection(player);
        if (sel == null) {
            err(src, "No WorldEdit selection — use //pos1 and //pos2 first.");
            return 0;
        }
        // The level comes from the selection's own dimension, not from where the player stands. A
        // selection made in one dimension is therefore captured from that dimension even if the
        // player has since moved.
        ServerLevel level = src.m_81377_().m_129880_(sel.dimension());
        if (level == null) {
            err(src, "WorldEdit selection is in a dimension that's not loaded: "
                    + sel.dimension().m_135782_());
            return 0;
        }
        // sel.min() and sel.max() become the two corners handed on to DungeonCapture.
        return doCapture(src, level, sel.min(), sel.max(), name);
    }

    private static int setFromCoords(CommandSourceStack src, String name,
                                     BlockPos pos1, BlockPos pos2) {
        // Unlike the selection route, this path needs neither WorldEdit nor a player. Any source
        // with a level can capture.
        if (!validateName(src, name)) return 0;
        // The corners are captured from the level the command source is in. Both positions are
        // assumed to lie in that level.
        ServerLevel level = src.m_81372_();
        return doCapture(src, level, pos1, pos2, name);
    }

    /**
     * Shared by both set routes. Takes the level and two corners, and either writes a new template
     * plus its index entry or reports why it did not.
     */
    private static int doCapture(CommandSourceStack src, ServerLevel level,
                                 BlockPos pos1, BlockPos pos2, String name) {
        MinecraftServer server = src.m_81377_();
        DungeonsSavedData state = DungeonsSavedData.get(server);
        // Both the index and the file store are checked. A leftover file without an index entry,
        // or an index entry without a file, still blocks the name until remove clears it.
        if (state.index().containsKey(name) || DungeonStore.exists(server, name)) {
            err(src, "Dungeon '" + name + "' already exists. Run /dungeon remove " + name + " first.");
            return 0;
        }
        // The order is capture, then save the file, then write the index entry. If capture or save
        // throws, no index entry is written for the name.
        try {
            DungeonTemplate tpl = DungeonCapture.capture(level, pos1, pos2, name);
            DungeonStore.save(server, tpl);
            state.putDungeon(new DungeonIndexEntry(name));
            // The reported dimensions come from the captured template's size, not from the
            // difference between the typed corners.
            Vec3i s = tpl.size();
            ok(src, String.format("Captured dungeon '%s' (%dx%dx%d) from %s",
                    name, s.m_123341_(), s.m_123342_(), s.m_123343_(),
                    level.m_46472_().m_135782_()));
            return 1;
        } catch (Throwable t) {
            MellaVio.LOGGER.error("Capture failed for {}", name, t);
            err(src, "Capture failed: " + t.getMessage());
            return 0;
        }
    }

    // ---------- /dungeon list / info / remove ----------

    private static int list(CommandSourceStack src) {
        // The result is the number of dungeons listed, and 0 when the index is empty. Names are
        // printed in the index map's iteration order.
        DungeonsSavedData state = DungeonsSavedData.get(src.m_81377_());
        if (state.index().isEmpty()) {
            ok(src, "No dungeons captured.");
            return 0;
        }
        StringBuilder sb = new StringBuilder("Dungeons (").append(state.index().size()).append("):");
        state.index().values().forEach(e -> sb.append("\n  - ").append(e.name()));
        ok(src, sb.toString());
        return state.index().size();
    }

    /**
     * Prints the size and origin stored with a template. The name must be in the index; the file
     * is read only afterwards.
     */
    private static int info(CommandSourceStack src, String name) {
        MinecraftServer server = src.m_81377_();
        DungeonsSavedData state = DungeonsSavedData.get(server);
        DungeonIndexEntry entry = state.index().get(name);
        if (entry == null) {
            err(src, "No such dungeon: " + name);
            return 0;
        }
        try {
            net.minecraft.nbt.CompoundTag raw = DungeonStore.readRaw(server, name);
            // A null read means the index and the file store disagree. This is reported separately
            // from an unknown name so the mismatch is visible.
            if (raw == null) {
                err(src, "Index entry exists but template file is missing.");
                return 0;
            }
            // Size and origin are read from the template's Meta compound, using the same keys
            // doBossSet reads. The values printed are whatever the file holds.
            net.minecraft.nbt.CompoundTag meta = raw.m_128469_("Meta");
            String dim = meta.m_128461_("OriginDim");
            int sx = meta.m_128451_("SizeX");
            int sy = meta.m_128451_("SizeY");
            int sz = meta.m_128451_("SizeZ");
            int ox = meta.m_128451_("OriginX");
            int oy = meta.m_128451_("OriginY");
            int oz = meta.m_128451_("OriginZ");
            ok(src, String.format("'%s' size=%dx%dx%d originDim=%s origin=(%d,%d,%d)",
                    name, sx, sy, sz, dim, ox, oy, oz));
            return 1;
        } catch (Throwable t) {
            err(src, "Failed to read template: " + t.getMessage());
            return 0;
        }
    }

    /**
     * Removes a dungeon from both stores independently and succeeds if either one held it. For
     * example, an index entry whose file is already gone reports "index=true, file=false" and
     * returns 1.
     */
    private static int remove(CommandSourceStack src, String name) {
        MinecraftServer server = src.m_81377_();
        DungeonsSavedData state = DungeonsSavedData.get(server);
        // The index entry goes first. If the file delete then throws, the index entry stays
        // removed while the command reports failure.
        boolean hadIndex = state.removeDungeon(name) != null;
        boolean hadFile;
        try {
            hadFile = DungeonStore.delete(server, name);
        } catch (Throwable t) {
            err(src, "Failed to delete file: " + t.getMessage());
            return 0;
        }
        // Only when neither store had the name does the command fail with "No such dungeon".
        if (!hadIndex && !hadFile) {
            err(src, "No such dungeon: " + name);
            return 0;
        }
        ok(src, "Removed dungeon '" + name + "' (index=" + hadIndex + ", file=" + hadFile + ").");
        return 1;
    }

    // ---------- /dungeon entrance ----------

    private static int entranceSet(CommandSourceStack src, String name) {
        // Registers the chunk the player is standing in, in the player's current dimension, under
        // the given label.
        if (!validateName(src, name)) return 0;
        ServerPlayer player;
        try {
            player = src.m_81375_();
        } catch (Exception e) {
            err(src, "/dungeon entrance set must be run by a player.");
            return 0;
        }
        BlockPos pos = player.m_20183_();
        // The arithmetic shift is floor division by 16, so negative coordinates map correctly:
        // x=31 gives chunk 1, x=-1 gives chunk -1, and x=-17 gives chunk -2.
        int cx = pos.m_123341_() >> 4;
        int cz = pos.m_123343_() >> 4;
        // A false return is reported as an existing label, so one label cannot be registered twice
        // without removing it first.
        if (!EntranceService.registerEntrance(src.m_81377_(), name,
                player.m_9236_().m_46472_(), cx, cz)) {
            err(src, "Entrance '" + name + "' already exists. Run /dungeon entrance remove " + name + " first.");
            return 0;
        }
        ok(src, "Registered entrance '" + name + "' at " +
                player.m_9236_().m_46472_().m_135782_() + " chunk (" + cx + "," + cz + "). " +
                "Place red wool somewhere in this chunk to enable the trigger.");
        return 1;
    }

    private static int entranceRemove(CommandSourceStack src, String name) {
        // The name is not run through validateName here. Any unknown label, well-formed or not,
        // gets the same "No such entrance" error.
        if (!EntranceService.removeEntrance(src.m_81377_(), name)) {
            err(src, "No such entrance: " + name);
            return 0;
        }
        ok(src, "Removed entrance '" + name + "'.");
        return 1;
    }

    private static int entranceList(CommandSourceStack src) {
        // The result is the number of entrances listed, and 0 when none exist. Each line shows the
        // label, the dimension id and the chunk coordinates.
        Map<String, EntranceChunk> all = EntranceService.all(src.m_81377_());
        if (all.isEmpty()) {
            ok(src, "No entrances registered.");
            return 0;
        }
        StringBuilder sb = new StringBuilder("Entrances (").append(all.size()).append("):");
        all.forEach((label, ec) -> sb.append("\n  - ").append(label)
                .append(" @ ").append(ec.dimension().m_135782_())
                .append(" chunk (").append(ec.chunkX()).append(",").append(ec.chunkZ()).append(")"));
        ok(src, sb.toString());
        return all.size();
    }

    /**
     * Teleports the running player to the centre column of a registered entrance chunk. This works
     * across dimensions because the target level is looked up from the entrance's stored
     * dimension.
     */
    private static int entranceTp(CommandSourceStack src, String name) {
        ServerPlayer player;
        try {
            player = src.m_81375_();
        } catch (Exception e) {
            err(src, "/dungeon entrance tp must be run by a player.");
            return 0;
        }
        EntranceChunk ec = EntranceService.all(src.m_81377_()).get(name);
        if (ec == null) {
            err(src, "No such entrance: " + name);
            return 0;
        }
        // The entrance keeps its dimension key. If that dimension is not loaded, the lookup gives
        // null and the teleport is refused.
        ServerLevel target = src.m_81377_().m_129880_(ec.dimension());
        if (target == null) {
            err(src, "Entrance dimension not loaded: " + ec.dimension().m_135782_());
            return 0;
        }
        // Shifting left by 4 gives the chunk's first block, and 8.5 moves to the middle of the
        // chunk. For chunk (2,-3), x = 32 + 8.5 = 40.5 and z = -48 + 8.5 = -39.5.
        double x = (ec.chunkX() << 4) + 8.5;
        double z = (ec.chunkZ() << 4) + 8.5;
        // The int casts truncate toward zero, so -39.5 becomes -39, which still lies inside chunk
        // -3 (blocks -48 to -33). The motion-blocking heightmap gives the surface height at that
        // column, so the player lands on top of whatever is built there.
        double y = target.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) x, (int) z);
        player.m_8999_(target, x, y, z, player.m_146908_(), player.m_146909_());
        ok(src, "Teleported to entrance '" + name + "'.");
        return 1;
    }

    // ---------- /dungeon activate / deactivate / rotate / reload ----------

    private static int activate(CommandSourceStack src, String name, Difficulty difficulty) {
        // HostManager.activate returns at once with a Result while the paste continues in the
        // background. This handler therefore sends up to two messages: the immediate queue or
        // error report, and the later callback report.
        if (!validateName(src, name)) return 0;
        MinecraftServer server = src.m_81377_();
        // Pasting runs in the background; the callback reports the spawn pad once it finishes.
        // Failures that prevent the paste from starting are reported right away.
        HostManager.Result result = HostManager.activate(server, name, difficulty, () -> {
            // The callback runs after the paste, so it re-reads the active record instead of using
            // anything known at queue time. A null record or a null spawn pad prints the fallback
            // text.
            ActiveDungeon active = DungeonsSavedData.get(server).getActiveDungeon();
            String pad = active != null && active.spawnPad() != null
                    ? active.spawnPad().m_123344_()
                    : "<none — using fallback pad>";
            // src is captured by the lambda, so the completion message goes to the same command
            // source that started the activation.
            ok(src, "Activated '" + name + "' (" + difficulty.name().toLowerCase()
                    + "). Spawn pad: " + pad);
        });
        // Only OK schedules the next rotation and returns 1. Every other Result returns 0, and any
        // value without a case here falls to default with no message at all.
        switch (result) {
            case OK -> {
                RotationManager.scheduleNext(server);
                ok(src, "Queued activation of '" + name + "' ("
                        + difficulty.name().toLowerCase() + "); pasting in the background.");
                return 1;
            }
            case BUSY -> err(src, "Another dungeon activation is still in progress; try again in a few seconds.");
            case NO_HOST_DIM -> err(src, "Host dimension is not loaded — JAVD missing?");
            case NO_TEMPLATE_FILE -> err(src, "No template file for '" + name + "'.");
            case READ_FAILED -> err(src, "Failed to read template '" + name + "' (see server log).");
            // The duplicate-pad text is taken from HostManager's last stored message, read
            // straight after the activate call that produced this result.
            case DUPLICATE_SPAWN_PAD -> err(src, HostManager.lastDuplicateSpawnPadMessage());
            default -> {
            }
        }
        return 0;
    }

    private static int deactivate(CommandSourceStack src) {
        // HostManager.deactivate hands back the record it cleared, or null if nothing was active.
        // The reported box comes from that returned record, since the saved state no longer holds
        // it.
        ActiveDungeon prev = HostManager.deactivate(src.m_81377_());
        if (prev == null) {
            err(src, "No dungeon is currently active.");
            return 0;
        }
        ok(src, "Deactivated '" + prev.name() + "' (cleared " + prev.min().m_123344_()
                + " .. " + prev.max().m_123344_() + ").");
        return 1;
    }

    private static int rotate(CommandSourceStack src) {
        // The "manual" string is passed to RotationManager as the reason for this rotation. A null
        // pick covers both an empty index and a failed activation, as the error text says.
        String pick = RotationManager.rotate(src.m_81377_(), "manual");
        if (pick == null) {
            err(src, "Rotation skipped (no dungeons in index, or activation failed — see log).");
            return 0;
        }
        ok(src, "Rotated to '" + pick + "'.");
        return 1;
    }

    private static int reload(CommandSourceStack src) {
        // Only the marker palette is rebuilt from config. Saved dungeon data, templates and
        // entrances are left untouched, and the reply shows the palette's new summary.
        MarkerPalette.rebuildFromConfig();
        ok(src, "Reloaded marker palette: " + MarkerPalette.summary() + ".");
        return 1;
    }

    // ---------- /dungeon status ----------

    private static int status(CommandSourceStack src) {
        // Open to every source. The result is 1 with an active dungeon and 0 without, but the
        // rotation timer is printed in both cases.
        ActiveDungeon active = DungeonsSavedData.get(src.m_81377_()).getActiveDungeon();
        long secs = RotationManager.secondsUntilNext(src.m_81377_());
        // A negative count from RotationManager means no rotation is scheduled. Otherwise the
        // seconds are formatted by formatDuration, for example 125 as "2m5s".
        String rot = secs < 0 ? "<not scheduled>" : formatDuration(secs);
        if (active == null) {
            ok(src, "No dungeon active. Next rotation in " + rot + ".");
            return 0;
        }
        String pad = active.spawnPad() != null ? active.spawnPad().m_123344_() : "<none>";
        ok(src, "Active: '" + active.name() + "' (" + active.difficulty().name().toLowerCase()
                + ") bbox " + active.min().m_123344_() + " .. " + active.max().m_123344_()
                + " spawn=" + pad + ". Next rotation in " + rot + ".");
        return 1;
    }

    // ---------- /dungeon boss <name> [<pos1> <pos2>] | list | remove ----------

    private static int bossSetFromSelection(CommandSourceStack src, String name) {
        // Follows the same order of checks as setFromSelection, except that the selection's
        // dimension need not be loaded. Only its id string is compared against the template's
        // OriginDim.
        if (!validateName(src, name)) return 0;
        if (!Integrations.isWorldEditLoaded()) {
            err(src, "WorldEdit is not loaded — pass coordinates: /dungeon boss <name> <pos1> <pos2>");
            return 0;
        }
        ServerPlayer player;
        try {
            player = src.m_81375_();
        } catch (Exception e) {
            err(src, "Selection-mode requires a player source.");
            return 0;
        }
        WorldEditSelection sel = WorldEditAdapter.getSelection(player);
        if (sel == null) {
            err(src, "No WorldEdit selection — use //pos1 and //pos2 first.");
            return 0;
        }
        // The dimension is passed as the string form of its id, to match the OriginDim text stored
        // in the template's Meta.
        return doBossSet(src, sel.dimension().m_135782_().toString(), sel.min(), sel.max(), name);
    }

    private static int bossSetFromCoords(CommandSourceStack src, String name,
                                         BlockPos pos1, BlockPos pos2) {
        // Uses the dimension id of the level the command source is in, so coordinates typed
        // elsewhere are rejected when they do not match the capture dimension.
        if (!validateName(src, name)) return 0;
        return doBossSet(src, src.m_81372_().m_46472_().m_135782_().toString(), pos1, pos2, name);
    }

    /**
     * Stores a boss room as offsets relative to the captured origin, inclusive at both ends.
     * Example: origin (100,60,200) and size 30x20x40, with corners (110,70,205) and (105,62,210),
     * give lo (105,62,205) and hi (110,70,210). That yields offMin (5,2,5) and offMax (10,10,10),
     * a room reported as 6x9x6. A corner at x=130 would give offMax x=30, which is not below SizeX
     * 30, so it is rejected.
     */
    private static int doBossSet(CommandSourceStack src, String selectionDim,
                                 BlockPos pos1, BlockPos pos2, String name) {
        MinecraftServer server = src.m_81377_();
        DungeonsSavedData state = DungeonsSavedData.get(server);
        DungeonIndexEntry entry = state.index().get(name);
        // A boss room can only be attached to an indexed dungeon, because its offsets are measured
        // from that template's origin.
        if (entry == null) {
            err(src, "No dungeon named '" + name + "' — capture the dungeon first with /dungeon set " + name + ".");
            return 0;
        }
        try {
            net.minecraft.nbt.CompoundTag raw = DungeonStore.readRaw(server, name);
            if (raw == null) {
                err(src, "Index entry exists but template file is missing.");
                return 0;
            }
            net.minecraft.nbt.CompoundTag meta = raw.m_128469_("Meta");
            String dim = meta.m_128461_("OriginDim");
            // The dimensions are compared as plain strings, so the stored OriginDim and the
            // selection's id must be written in the same form to match.
            if (!dim.equals(selectionDim)) {
                err(src, "Selection is in '" + selectionDim + "' but dungeon was captured in '"
                        + dim + "'. Make the selection in the same dimension.");
                return 0;
            }
            int ox = meta.m_128451_("OriginX");
            int oy = meta.m_128451_("OriginY");
            int oz = meta.m_128451_("OriginZ");
            int sx = meta.m_128451_("SizeX");
            int sy = meta.m_128451_("SizeY");
            int sz = meta.m_128451_("SizeZ");

            // The corners are normalised per axis, so pos1 and pos2 may be given in any order or
            // mixed, as with WorldEdit corners.
            BlockPos lo = new BlockPos(
                    Math.min(pos1.m_123341_(), pos2.m_123341_()),
                    Math.min(pos1.m_123342_(), pos2.m_123342_()),
                    Math.min(pos1.m_123343_(), pos2.m_123343_()));
            BlockPos hi = new BlockPos(
                    Math.max(pos1.m_123341_(), pos2.m_123341_()),
                    Math.max(pos1.m_123342_(), pos2.m_123342_()),
                    Math.max(pos1.m_123343_(), pos2.m_123343_()));
            BlockPos offMin = new BlockPos(lo.m_123341_() - ox, lo.m_123342_() - oy, lo.m_123343_() - oz);
            BlockPos offMax = new BlockPos(hi.m_123341_() - ox, hi.m_123342_() - oy, hi.m_123343_() - oz);
            // Every offset must satisfy 0 <= offset < size on each axis, keeping the whole room
            // inside the captured box. Checking offMin for the lower bound and offMax for the
            // upper bound covers all corners, because lo and hi are already ordered.
            if (offMin.m_123341_() < 0 || offMin.m_123342_() < 0 || offMin.m_123343_() < 0
                    || offMax.m_123341_() >= sx || offMax.m_123342_() >= sy || offMax.m_123343_() >= sz) {
                err(src, String.format(
                        "Selection lies outside the captured dungeon bbox. "
                                + "Dungeon origin=(%d,%d,%d) size=%dx%dx%d. "
                                + "Selection offsets=%s..%s.",
                        ox, oy, oz, sx, sy, sz,
                        offMin.m_123344_(), offMax.m_123344_()));
                return 0;
            }
            // putDungeon receives a new entry carrying the offsets, which replaces the stored one.
            // Setting a boss room again therefore overwrites the previous offsets.
            state.putDungeon(entry.withBossRoom(offMin, offMax));
            ok(src, String.format(
                    "Boss room set for '%s' (offsets %s..%s, %dx%dx%d)",
                    name, offMin.m_123344_(), offMax.m_123344_(),
                    offMax.m_123341_() - offMin.m_123341_() + 1,
                    offMax.m_123342_() - offMin.m_123342_() + 1,
                    offMax.m_123343_() - offMin.m_123343_() + 1));
            return 1;
        } catch (Throwable t) {
            MellaVio.LOGGER.error("Boss-room set failed for {}", name, t);
            err(src, "Failed: " + t.getMessage());
            return 0;
        }
    }

    private static int bossList(CommandSourceStack src) {
        // Lists only entries that have a boss room, with their stored offsets. The result is the
        // number listed, and 0 when none exist.
        DungeonsSavedData state = DungeonsSavedData.get(src.m_81377_());
        List<DungeonIndexEntry> rooms = state.index().values().stream()
                .filter(DungeonIndexEntry::hasBossRoom).toList();
        if (rooms.isEmpty()) {
            ok(src, "No boss rooms set.");
            return 0;
        }
        StringBuilder sb = new StringBuilder("Boss rooms (").append(rooms.size()).append("):");
        for (DungeonIndexEntry e : rooms) {
            sb.append("\n  - ").append(e.name())
              .append(" offsets ").append(e.bossOffsetMin().m_123344_())
              .append(" .. ").append(e.bossOffsetMax().m_123344_());
        }
        ok(src, sb.toString());
        return rooms.size();
    }

    private static int bossRemove(CommandSourceStack src, String name) {
        // An unknown name and a dungeon without a boss room give the same error. Success stores a
        // copy of the entry without the room, and the dungeon itself stays in the index.
        DungeonsSavedData state = DungeonsSavedData.get(src.m_81377_());
        DungeonIndexEntry entry = state.index().get(name);
        if (entry == null || !entry.hasBossRoom()) {
            err(src, "No boss room set for '" + name + "'.");
            return 0;
        }
        state.putDungeon(entry.withoutBossRoom());
        ok(src, "Cleared boss room for '" + name + "'.");
        return 1;
    }

    // ---------- /dungeon worldboss bbox <pos1> <pos2> ----------

    private static int worldBossSetBbox(CommandSourceStack src, BlockPos pos1, BlockPos pos2) {
        // There is one global world-boss box, with no dimension and no link to any dungeon, so the
        // corners are used exactly as typed after being normalised per axis.
        DungeonsSavedData state = DungeonsSavedData.get(src.m_81377_());
        WorldBoss boss = state.worldBoss();
        BlockPos lo = new BlockPos(
                Math.min(pos1.m_123341_(), pos2.m_123341_()),
                Math.min(pos1.m_123342_(), pos2.m_123342_()),
                Math.min(pos1.m_123343_(), pos2.m_123343_()));
        BlockPos hi = new BlockPos(
                Math.max(pos1.m_123341_(), pos2.m_123341_()),
                Math.max(pos1.m_123342_(), pos2.m_123342_()),
                Math.max(pos1.m_123343_(), pos2.m_123343_()));
        // The setters change the WorldBoss object held by the saved data. markWorldBossDirty
        // follows so that this in-place change is flagged on the saved data.
        boss.setBboxLo(lo);
        boss.setBboxHi(hi);
        state.markWorldBossDirty();
        ok(src, "Updated world-boss bbox " + lo.m_123344_() + " .. " + hi.m_123344_() + ".");
        return 1;
    }

    /** {@code /worldboss} with no args: scans all loaded levels for living entities tagged as
     *  world bosses and reports where they are. */
    private static int worldBossLocate(CommandSourceStack src) {
        // Any source can run this, because the top-level /worldboss node has no requires. The
        // result equals the number of bosses reported.
        MinecraftServer server = src.m_81377_();
        int found = 0;
        for (ServerLevel level : server.m_129785_()) {
            for (net.minecraft.world.entity.Entity ent : level.m_8583_()) {
                // Only entities whose persistent data carry the mellavio.world_boss flag are
                // considered, and the next check skips ones that are no longer alive.
                if (!ent.getPersistentData().m_128471_("mellavio.world_boss")) continue;
                if (!ent.m_6084_()) continue;
                BlockPos p = ent.m_20183_();
                String line = "Boss at " + p.m_123341_() + ", " + p.m_123342_() + ", " + p.m_123343_()
                        + " in " + level.m_46472_().m_135782_();
                // Each boss gets its own gold line passed with false. Only the closing summary
                // goes through ok.
                src.m_288197_(() -> Component.m_237113_("[mellavio] " + line)
                        .m_130940_(net.minecraft.ChatFormatting.GOLD), false);
                found++;
            }
        }
        if (found == 0) {
            ok(src, "No active world bosses.");
        } else {
            ok(src, "Active world bosses: " + found + ".");
        }
        return found;
    }

    // ---------- /dungeon manage [<name>] ----------

    private static int manage(CommandSourceStack src, String name) {
        // Requires a player, because the chest UI is opened on that player.
        ServerPlayer player;
        try {
            player = src.m_81375_();
        } catch (Exception e) {
            err(src, "Manage UI requires a player source.");
            return 0;
        }
        // A given name must exist in the dungeon index; the file store is not checked. A null name
        // skips this check and opens the global view.
        if (name != null) {
            DungeonsSavedData state = DungeonsSavedData.get(src.m_81377_());
            if (!state.index().containsKey(name)) {
                err(src, "No dungeon named '" + name + "'.");
                return 0;
            }
        }
        String dn = name;
        Component title = dn == null
                ? Component.m_237113_("Global Manage")
                : Component.m_237113_("Manage: " + dn);
        // The factory lambda runs when the menu is opened. It builds a fresh 54-slot container
        // (six rows of nine) and registers each new menu with DungeonManageMenuTicker before
        // returning it.
        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> {
                    DungeonManageMenu menu = new DungeonManageMenu(
                            id, inv, new net.minecraft.world.SimpleContainer(54), dn);
                    DungeonManageMenuTicker.register(menu);
                    return menu;
                },
                title));
        return 1;
    }

    // ---------- /dungeon importloottable <loot_table> ----------

    private static int importLootTable(CommandSourceStack src, ResourceLocation tableId) {
        // Rolls the given loot table once at the player's position and hands over a chest item
        // holding the results.
        ServerPlayer player;
        try {
            player = src.m_81375_();
        } catch (Exception e) {
            err(src, "/dungeon importloottable must be run by a player.");
            return 0;
        }
        MinecraftServer server = src.m_81377_();
        net.minecraft.world.level.storage.loot.LootTable table = server.m_278653_()
                .m_278676_(tableId);
        if (table == net.minecraft.world.level.storage.loot.LootTable.f_79105_) {
            err(src, "Unknown loot table: " + tableId);
            return 0;
        }
        // The cast holds because this code runs on the server, where the player's level is a
        // ServerLevel.
        ServerLevel level = (ServerLevel) player.m_9236_();
        // The origin parameter is built from the player's block position. The loot is rolled for
        // that spot with the chosen parameter set.
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(player.m_20183_()))
                .m_287235_(LootContextParamSets.f_81411_);
        List<ItemStack> rolled = table.m_287195_(params);
        if (rolled.isEmpty()) {
            err(src, "Loot table rolled 0 items. Try again or pick a different table.");
            return 0;
        }
        // Stuff the rolled stacks into a fresh 9×3 chest container, then wrap it in a CHEST
        // item with the contents as a BlockEntityTag so it can be placed like a real chest.
        NonNullList<ItemStack> slots = NonNullList.m_122780_(27, ItemStack.f_41583_);
        // placed counts the slots actually filled and is the figure reported at the end. It stops
        // at 27, the chest's slot count.
        int placed = 0;
        for (ItemStack rs : rolled) {
            // Empty stacks are skipped without using a slot. Once 27 slots are full, any further
            // stacks are dropped from the import, though the loop still runs to the end.
            if (rs.m_41619_() || placed >= 27) continue;
            // Stamp each stack with dungeon-loot NBT: its rolled count, full chance, enchants kept.
            ItemStack stamped = rs.m_41777_();
            net.minecraft.nbt.CompoundTag root = stamped.m_41698_("CncLoot");
            // Min and Max both equal the stack's count, floored at 1. A rolled stack of 5 gets
            // Min=5 and Max=5.
            root.m_128405_("Min", Math.max(1, stamped.m_41613_()));
            root.m_128405_("Max", Math.max(1, stamped.m_41613_()));
            root.m_128405_("Chance", 100);
            // The duration fields take 100 or -1 depending on the stack's boolean check, and both
            // fields always get the same value.
            int dur = stamped.m_41763_() ? 100 : -1;
            root.m_128405_("DurMin", dur);
            root.m_128405_("DurMax", dur);
            root.m_128359_("Enchant", "KEEP");
            slots.set(placed++, stamped);
        }
        // The filled slots are written into a compound that becomes the chest item's
        // BlockEntityTag. The item's custom name shows the table id, so separate imports can be
        // told apart.
        net.minecraft.nbt.CompoundTag bet = new net.minecraft.nbt.CompoundTag();
        ContainerHelper.m_18973_(bet, slots);
        ItemStack chest = new ItemStack(net.minecraft.world.item.Items.f_42009_);
        chest.m_41700_("BlockEntityTag", bet);
        chest.m_41714_(Component.m_237113_("Loot import: " + tableId)
                .m_130940_(net.minecraft.ChatFormatting.GOLD));
        // If the chest cannot be added to the inventory, an item entity carrying it is spawned at
        // the player's coordinates.
        if (!player.m_150109_().m_36054_(chest)) {
            // Inventory full — drop at feet so the operator still gets the chest.
            ItemEntity drop = new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), chest);
            drop.m_32010_(0);
            level.m_7967_(drop);
        }
        ok(src, "Imported '" + tableId + "' → chest with " + placed
                + " stack(s). Place the chest, take items out, drop into the loot editor.");
        return 1;
    }

    // ---------- /dungeon debug item copy <name> | give <name> ----------

    private static int debugItemCopy(CommandSourceStack src, String nickname) {
        // The player check runs before validateName, so a non-player source gets the player error
        // even when the nickname is also invalid.
        ServerPlayer player;
        try {
            player = src.m_81375_();
        } catch (Exception e) {
            err(src, "/dungeon debug item copy must be run by a player.");
            return 0;
        }
        if (!validateName(src, nickname)) return 0;
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            err(src, "Hold an item in your main hand first.");
            return 0;
        }
        net.minecraftforge.network.PacketDistributor.PacketTarget target =
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player);
        // The packet carries a copy of the held stack to the player's own client. The server keeps
        // nothing, and a result of 1 only means the packet was sent.
        MellaVioNetwork.CHANNEL.send(target, new SaveItemS2CPacket(nickname, held.m_41777_()));
        ok(src, "Sent '" + nickname + "' (" + held.m_41720_() + " x" + held.m_41613_()
                + ") to your client. It will live in <gameDir>/config/mellavio/saved_items.dat.");
        return 1;
    }

    private static int debugItemGive(CommandSourceStack src, String nickname) {
        // Like debugItemCopy, this needs a player and a valid nickname, but the packet carries
        // only the nickname.
        ServerPlayer player;
        try {
            player = src.m_81375_();
        } catch (Exception e) {
            err(src, "/dungeon debug item give must be run by a player.");
            return 0;
        }
        if (!validateName(src, nickname)) return 0;
        net.minecraftforge.network.PacketDistributor.PacketTarget target =
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player);
        // This is only a request. The server cannot tell whether the client has that nickname, so
        // success is reported either way.
        MellaVioNetwork.CHANNEL.send(target, new RequestItemS2CPacket(nickname));
        ok(src, "Asked your client for '" + nickname + "'. The item will appear shortly if it exists.");
        return 1;
    }

    // ---------- /dungeon help [<topic>] ----------

    private static int help(CommandSourceStack src, String topic) {
        // isOp is computed once. It trims only the no-topic listing: topic details are printed for
        // any source that reaches help.
        boolean isOp = src.m_6761_(2);
        if (topic == null) {
            src.m_288197_(() -> Component.m_237113_("[mellavio] Commands (use /dungeon help <topic> for details):")
                    .m_130940_(ChatFormatting.GOLD), false);
            line(src, "  status", "show the active dungeon and rotation timer", ChatFormatting.GREEN);
            line(src, "  help [topic]", "this listing, or detail for one subcommand", ChatFormatting.GREEN);
            // A source below level 2 sees just the status and help lines, plus a note that the
            // rest needs more permission.
            if (!isOp) {
                // Trim the OP-only sections so non-OP players don't see commands they can't run.
                src.m_288197_(() -> Component.m_237113_("  (other subcommands require operator permissions)")
                        .m_130940_(ChatFormatting.DARK_GRAY), false);
                return 1;
            }
            line(src, "  set <name> [pos1 pos2]", "capture a dungeon from WE selection or coords", ChatFormatting.AQUA);
            line(src, "  list / info <name> / remove <name>", "manage captured templates", ChatFormatting.AQUA);
            line(src, "  entrance set|remove|list|tp <name>", "manage entrance trigger chunks", ChatFormatting.AQUA);
            line(src, "  activate <name> [easy|normal|hard]", "paste a dungeon at the host anchor", ChatFormatting.AQUA);
            line(src, "  deactivate / rotate / reload", "clear, force-rotate, or reload the marker palette", ChatFormatting.AQUA);
            line(src, "  boss <name> [pos1 pos2] / boss list / boss remove <name>", "manage boss-room sub-region", ChatFormatting.AQUA);
            line(src, "  worldboss bbox <pos1> <pos2>", "set the world-boss spawn bounding box", ChatFormatting.AQUA);
            line(src, "  manage [name]", "open the chest UI (no name = global marker blocks + configs + world boss)", ChatFormatting.AQUA);
            line(src, "  importloottable <id>", "roll a loot table once and give a chest of the items", ChatFormatting.AQUA);
            line(src, "  debug item copy|give <nick>", "save/restore the held item via your client", ChatFormatting.AQUA);
            return 1;
        }
        // The topic is lowercased, so "Activate" and "ACTIVATE" match the "activate" case. An
        // unknown topic returns 0, while every known topic falls through to return 1.
        switch (topic.toLowerCase()) {
            case "status" -> helpEntry(src, "/dungeon status",
                    "Prints which dungeon is currently active (name, difficulty, bbox, spawn pad) " +
                    "and the seconds until the next rotation. Available to all players.");
            case "help" -> helpEntry(src, "/dungeon help [topic]",
                    "Lists every subcommand. Pass a topic (e.g. 'activate') to see detailed usage. Public.");
            case "set" -> helpEntry(src, "/dungeon set <name> [<pos1> <pos2>]",
                    "Captures a dungeon template from your WorldEdit selection, or from explicit " +
                    "coords if you pass two BlockPos. Templates are saved under " +
                    "<world>/data/mellavio/templates/. OP only.");
            case "list" -> helpEntry(src, "/dungeon list",
                    "Lists every captured dungeon by name. OP only.");
            case "info" -> helpEntry(src, "/dungeon info <name>",
                    "Shows the captured size, origin dimension, and origin coordinates of the " +
                    "named template. OP only.");
            case "remove" -> helpEntry(src, "/dungeon remove <name>",
                    "Deletes the index entry and template file for a captured dungeon. OP only.");
            case "entrance" -> helpEntry(src, "/dungeon entrance set|remove|list|tp <name>",
                    "Manages entrance chunks. 'set' registers your current chunk, 'tp' teleports " +
                    "you back to one, 'list' prints them all, 'remove' clears one. OP only.");
            case "activate" -> helpEntry(src, "/dungeon activate <name> [easy|normal|hard]",
                    "Pastes the named template into the host dimension at the configured anchor " +
                    "and starts a session. Difficulty defaults to NORMAL when omitted. OP only.");
            case "deactivate" -> helpEntry(src, "/dungeon deactivate",
                    "Wipes the currently active dungeon back to air at the host anchor and clears " +
                    "the active record. OP only.");
            case "rotate" -> helpEntry(src, "/dungeon rotate",
                    "Forces the rotation manager to pick the next dungeon now (subject to " +
                    "capture/boss-room presence). OP only.");
            case "reload" -> helpEntry(src, "/dungeon reload",
                    "Rebuilds the marker-block palette from the current config file without " +
                    "restarting the server. OP only.");
            case "boss" -> helpEntry(src, "/dungeon boss <name> [<pos1> <pos2>] | boss list | boss remove <name>",
                    "Records a boss-room sub-region (offsets relative to the captured origin) " +
                    "used for confinement and reveal logic. OP only.");
            case "worldboss" -> helpEntry(src, "/dungeon worldboss bbox <pos1> <pos2>",
                    "Sets the global world-boss spawn bounding box. Pool, dimensions, max active, " +
                    "despawn time, and chance/min are edited via /dungeon manage. OP only.");
            case "manage" -> helpEntry(src, "/dungeon manage [name]",
                    "Opens the management chest UI. With a name, edits per-dungeon mob/loot " +
                    "overrides; with no name, exposes the global marker-block lists and global " +
                    "configs. OP only.");
            case "importloottable" -> helpEntry(src, "/dungeon importloottable <loot_table>",
                    "Rolls a vanilla loot table once and gives you a chest item containing the " +
                    "rolled items, ready to drop into the loot editor. OP only.");
            case "debug" -> helpEntry(src, "/dungeon debug item copy|give <nickname>",
                    "'copy' sends your held item to the client under <nickname> (saved in " +
                    "config/mellavio/saved_items.dat). 'give' asks the client to send that " +
                    "nickname back. OP only.");
            default -> {
                err(src, "Unknown help topic '" + topic + "'. Try /dungeon help.");
                return 0;
            }
        }
        return 1;
    }

    /**
     * Sends one listing line: the usage in the given colour followed by a gray " - " description,
     * passed with false.
     */
    private static void line(CommandSourceStack src, String usage, String desc, ChatFormatting color) {
        src.m_288197_(() -> Component.m_237113_(usage).m_130940_(color)
                .m_7220_(Component.m_237113_(" - " + desc).m_130940_(ChatFormatting.GRAY)), false);
    }

    /**
     * Sends two messages, a gold usage line and an indented gray body, both passed with false.
     */
    private static void helpEntry(CommandSourceStack src, String usage, String body) {
        src.m_288197_(() -> Component.m_237113_(usage).m_130940_(ChatFormatting.GOLD), false);
        src.m_288197_(() -> Component.m_237113_("  " + body).m_130940_(ChatFormatting.GRAY), false);
    }

    /**
     * Splits the seconds into hours, minutes and seconds. 3725 becomes h=1, m=2, s=5, giving
     * "1h2m5s"; 3600 gives "1h0m0s", because zero minutes are kept once hours are shown; 125 gives
     * "2m5s"; and 0 gives "0s".
     */
    private static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) return h + "h" + m + "m" + s + "s";
        if (m > 0) return m + "m" + s + "s";
        return s + "s";
    }

    private static boolean validateName(CommandSourceStack src, String name) {
        // The rule itself lives in DungeonStore.isValidName. The pattern in the error text is
        // written out here by hand and is not derived from that check.
        if (DungeonStore.isValidName(name)) return true;
        err(src, "Invalid name: must match [A-Za-z0-9_-]{1,64}");
        return false;
    }

    /**
     * Success messages are green and passed with true; err sends red text through a separate
     * method. Both carry the [mellavio] prefix.
     */
    private static void ok(CommandSourceStack src, String msg) {
        // The message is handed over as a supplier, not as a ready-built component.
        src.m_288197_(() -> Component.m_237113_("[mellavio] " + msg)
                .m_130940_(ChatFormatting.GREEN), true);
    }

    private static void err(CommandSourceStack src, String msg) {
        // err uses a different method on the source from ok, and takes a finished component rather
        // than a supplier.
        src.m_81352_(Component.m_237113_("[mellavio] " + msg)
                .m_130940_(ChatFormatting.RED));
    }
}
