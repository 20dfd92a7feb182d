// Stand-in only: the console host that plays the game's part (Minecraft 1.20.1 server with Forge is absent here).
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Loads the mods found on the classpath the way Forge does, starts a server with its levels, logs in
 * player Dev and runs command lines: mod commands and host commands share one dispatcher. Tests use it
 * as a library through {@link #start(Path)}, {@link #run(String)} and {@link #stop()}.
 */
public final class ConsoleHost {
    private static final int AUTOSAVE_TICKS = 6000;

    public final Path gameDir;
    public final MinecraftServer server;
    private ServerPlayer current;
    private boolean running = true;

    private ConsoleHost(Path gameDir, MinecraftServer server) {
        this.gameDir = gameDir;
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        ConsoleHost host = start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (host.running && (line = in.readLine()) != null) {
            if (!line.isBlank()) host.run(line);
        }
        if (host.running) host.stop();
        System.exit(0);
    }

    /** The start: mods, config, server and levels, saved data, commands, player Dev. */
    public static ConsoleHost start(Path gameDir) {
        gameDir = gameDir.toAbsolutePath();
        FMLPaths.setGameDir(gameDir);
        Bootstrap.run();
        ModLoader.loadMods();
        ConfigTracker.loadAll(gameDir.resolve("config"));

        MinecraftServer server = new MinecraftServer(gameDir);
        for (String dim : List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end")) {
            server.createLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dim)));
        }
        if (Standins.isPresent("javd")) {
            server.createLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("javd", "void")));
        }
        ForgeChunkManager.load(server);
        ConsoleHost host = new ConsoleHost(gameDir, server);
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        new HostCommands(host).register(dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        host.current = server.addPlayer("Dev", true);
        return host;
    }

    /** Runs one command line: as the current player, {@code console <command>} or {@code as <player> <command>}. */
    public void run(String line) {
        line = line.stripLeading();
        CommandSourceStack source = current.createCommandSourceStack();
        if (line.startsWith("console ")) {
            source = server.createCommandSourceStack();
            line = line.substring("console ".length()).stripLeading();
        } else if (line.startsWith("as ")) {
            String[] parts = line.split(" ", 3);
            ServerPlayer player = parts.length == 3 ? server.getPlayerList().getPlayerByName(parts[1]) : null;
            if (player == null) {
                HostOutput.println("No player named " + (parts.length > 1 ? parts[1] : "") + " is online");
                return;
            }
            source = player.createCommandSourceStack();
            line = parts[2].stripLeading();
        }
        if (line.startsWith("/")) line = line.substring(1);
        if (!line.startsWith("suggest ")) line = line.strip(); // "/suggest /dungeon " keeps its trailing space
        try {
            server.getCommands().getDispatcher().execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace(System.out);
        }
    }

    /** One server tick, as the game runs it. */
    public void tick() {
        server.tickCount++;
        SimpleChannel.deliverInFlight();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            p.standinTick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        for (ServerLevel level : server.m_129785_()) {
            level.tickTime();
            // the other entities' ticks (effects count down, item pickup delays run out)
            for (Entity e : level.m_8583_()) if (!(e instanceof ServerPlayer)) e.standinTick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        ConfigTracker.pollAll();
        if (server.tickCount % AUTOSAVE_TICKS == 0) save();
    }

    /** Saves dirty saved data, forced-chunk tickets and configs. */
    public void save() {
        server.saveAll();
        ForgeChunkManager.save(server);
        ConfigTracker.saveAll();
    }

    /** Saves everything; the host stops reading commands. */
    public void stop() {
        running = false;
        save();
    }

    public ServerPlayer currentPlayer() {
        return current;
    }
}
