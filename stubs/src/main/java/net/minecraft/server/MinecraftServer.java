// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (no game jar is served here).
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import standin.HostOutput;

/** The integrated server: its levels (world save in gameDir/world), players, commands and loot tables. */
public class MinecraftServer implements CommandSource {
    private static final ResourceKey<Level> OVERWORLD =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    /** Server ticks run so far; the host increments it. */
    public int tickCount;

    /** getTickCount: server ticks run so far. */
    public int m_129921_() { return tickCount; }
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final LootDataManager lootData = new LootDataManager();

    /** Game time kept in world/level.dat ("Data"/"Time"), as the game keeps it across restarts. */
    public final long savedGameTime;

    public MinecraftServer(Path gameDir) {
        this.worldDir = gameDir.resolve("world");
        File levelDat = worldDir.resolve("level.dat").toFile();
        try {
            savedGameTime = levelDat.exists() ? NbtIo.m_128937_(levelDat).m_128469_("Data").m_128454_("Time") : 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in: creates and registers a level; saved data goes where vanilla keeps it. */
    public ServerLevel createLevel(ResourceKey<Level> key) {
        ResourceLocation id = key.m_135782_();
        Path dir = key.equals(OVERWORLD) ? worldDir
                : worldDir.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
        ServerLevel level = new ServerLevel(this, key, dir.resolve("data").toFile());
        levels.put(key, level);
        return level;
    }

    /** overworld. */
    public ServerLevel m_129783_() { return levels.get(OVERWORLD); }

    /** getLevel. */
    public @Nullable ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** getAllLevels, in creation order. */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    /** getPlayerList. */
    public PlayerList m_6846_() { return playerList; }
    public PlayerList getPlayerList() { return playerList; }

    /** getLootData. */
    public LootDataManager m_278653_() { return lootData; }

    /** getWorldPath. */
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    public Commands getCommands() { return commands; }

    /** The console's source: permission 4, no entity, in the overworld at 0,0,0. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, new Vec3(0, 0, 0), m_129783_(), 4, null, this);
    }

    /** Console feedback. */
    @Override public void m_213846_(Component message) { HostOutput.println("[console] " + message.getString()); }

    /** Saves every level's dirty saved data. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) level.save();
        CompoundTag data = new CompoundTag();
        data.m_128356_("Time", m_129783_().m_46467_());
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        try {
            worldDir.toFile().mkdirs();
            NbtIo.m_128944_(root, worldDir.resolve("level.dat").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerPlayer addPlayer(String name, boolean op) { return playerList.addPlayer(name, op); }

    public void removePlayer(ServerPlayer player) { playerList.removePlayer(player); }
}
