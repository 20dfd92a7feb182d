// Stand-in for Forge's net.minecraftforge.common.world.ForgeChunkManager (no Forge jar is served here).
package net.minecraftforge.common.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.ModList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Persistent forced-chunk tickets keyed by (mod, block owner, chunk, ticking) per level. Stand-in API for the host:
 * {@link #load}, {@link #save} and {@link #describe}. Tickets are saved in world/data/forcedchunks-stand-in.txt.
 */
public final class ForgeChunkManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForgeChunkManager.class);
    private static final String FILE = "data/forcedchunks-stand-in.txt";
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new LinkedHashMap<>();
    /** dimension id → tickets in the order they were added */
    private static final Map<String, Set<Ticket>> TICKETS = new LinkedHashMap<>();

    private record Ticket(String modId, int ownerX, int ownerY, int ownerZ, int chunkX, int chunkZ, boolean ticking) {
        boolean ownedBy(BlockPos owner) {
            return ownerX == owner.m_123341_() && ownerY == owner.m_123342_() && ownerZ == owner.m_123343_();
        }

        String line(String dim) {
            return dim + " " + modId + " " + ownerX + " " + ownerY + " " + ownerZ + " " + chunkX + " " + chunkZ + " " + ticking;
        }
    }

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    /** Handed to a mod's callback at level load with that mod's saved tickets; removals are not reinstated. */
    public static class TicketHelper {
        private final Set<Ticket> tickets;

        private TicketHelper(Set<Ticket> tickets) { this.tickets = tickets; }

        /** Drops every restored ticket (ticking or not) of this mod with the given owner. */
        public void removeAllTickets(BlockPos owner) { tickets.removeIf(t -> t.ownedBy(owner)); }
    }

    private ForgeChunkManager() {}

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        if (!ModList.get().isLoaded(modId)) throw new IllegalArgumentException("Cannot register a forced chunk loading callback for mod " + modId + " as it is not loaded");
        CALLBACKS.put(modId, callback);
    }

    private static String dim(ServerLevel level) { return level.m_46472_().m_135782_().toString(); }

    /** Adds or removes a persistent ticket; returns whether the set of tickets changed. */
    public static boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!ModList.get().isLoaded(modId)) {
            LOGGER.warn("A mod attempted to force a chunk for an unloaded mod of id: {}", modId);
            return false;
        }
        Ticket t = new Ticket(modId, owner.m_123341_(), owner.m_123342_(), owner.m_123343_(), chunkX, chunkZ, ticking);
        Set<Ticket> set = TICKETS.computeIfAbsent(dim(level), k -> new LinkedHashSet<>());
        return add ? set.add(t) : set.remove(t);
    }

    /** Reads the saved tickets, then per level lets each mod's callback validate its own before they are reinstated. */
    public static void load(MinecraftServer server) {
        TICKETS.clear();
        Path file = server.m_129843_(LevelResource.f_78182_).resolve(FILE);
        Map<String, Set<Ticket>> saved = new LinkedHashMap<>();
        if (Files.exists(file)) {
            try {
                for (String line : Files.readAllLines(file)) {
                    String[] p = line.trim().split(" ");
                    if (p.length != 8) continue;
                    if (!ModList.get().isLoaded(p[1])) continue;
                    saved.computeIfAbsent(p[0], k -> new LinkedHashSet<>()).add(new Ticket(p[1], Integer.parseInt(p[2]),
                            Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]), Integer.parseInt(p[6]), Boolean.parseBoolean(p[7])));
                }
            } catch (IOException | NumberFormatException e) {
                LOGGER.error("Failed to read forced chunk tickets from {}", file, e);
            }
        }
        for (ServerLevel level : server.m_129785_()) {
            Set<Ticket> levelTickets = saved.remove(dim(level));
            if (levelTickets == null) continue;
            Map<String, Set<Ticket>> byMod = new LinkedHashMap<>();
            for (Ticket t : levelTickets) byMod.computeIfAbsent(t.modId, k -> new LinkedHashSet<>()).add(t);
            Set<Ticket> kept = new LinkedHashSet<>();
            byMod.forEach((modId, tickets) -> {
                LoadingValidationCallback callback = CALLBACKS.get(modId);
                if (callback != null) callback.validateTickets(level, new TicketHelper(tickets));
                kept.addAll(tickets);
            });
            TICKETS.put(dim(level), kept);
        }
        TICKETS.putAll(saved); // levels that are not loaded keep their tickets
    }

    public static void save(MinecraftServer server) {
        Path file = server.m_129843_(LevelResource.f_78182_).resolve(FILE);
        List<String> lines = new ArrayList<>();
        TICKETS.forEach((dim, set) -> set.forEach(t -> lines.add(t.line(dim))));
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One line per ticket of the level, for the host's /chunks. */
    public static List<String> describe(ServerLevel level) {
        List<String> out = new ArrayList<>();
        for (Ticket t : TICKETS.getOrDefault(dim(level), Set.of())) {
            out.add(t.modId + " owner " + t.ownerX + "," + t.ownerY + "," + t.ownerZ + " chunk " + t.chunkX + "," + t.chunkZ
                    + (t.ticking ? " ticking" : " non-ticking"));
        }
        return out;
    }
}
