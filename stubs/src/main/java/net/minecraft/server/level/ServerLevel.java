// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (no game jar is served here).
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /** Blocks and entities, beside the data folder (the game's region files). */
    private final File contentsFile;

    /** Created by MinecraftServer.createLevel; saved data lives in dataDir. Loads the saved blocks and entities. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataDir) {
        super(dimension, dimension.m_135782_().toString().hashCode());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
        this.gameTime = server.savedGameTime;
        this.contentsFile = new File(dataDir.getParentFile(), "standin-level.dat");
        try {
            if (contentsFile.exists()) loadContents(NbtIo.m_128937_(contentsFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in: writes saved data, then blocks and entities when they need it. */
    public void save() {
        dataStorage.m_78151_();
        CompoundTag contents = saveContents();
        if (contents == null) return;
        try {
            contentsFile.getParentFile().mkdirs();
            NbtIo.m_128944_(contents, contentsFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override public MinecraftServer m_7654_() { return server; }

    /** getDataStorage: the same store on every call. */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** players: the players currently in this level. */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** getSharedSpawnPos: above the surface at 0,0 (y 64 while that column is empty). */
    public BlockPos m_220360_() {
        int h = m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        return new BlockPos(0, h == m_141937_() ? 64 : h, 0);
    }

    /** getAllEntities: a snapshot of the live entities. */
    public Iterable<Entity> m_8583_() { return new ArrayList<>(liveEntities()); }

    /** addFreshEntity: moves the entity into this level; refused if an entity with its UUID is already here. */
    @Override public boolean m_7967_(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.m_20148_()) != null) return false;
        if (entity.m_9236_() != this) entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Stand-in: one game tick passes. */
    public void tickTime() { gameTime++; }

    public @Nullable Entity getEntity(UUID id) {
        for (Entity e : liveEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** Stand-in: drops the entity from this level without any event (teleport to another level, logout). */
    public void removeEntity(Entity entity) { entities.remove(entity); }
}
