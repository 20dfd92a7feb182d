/*
 * Keeps the server-wide dungeon state as one SavedData: the dungeon index, entrance chunks, each
 * player's return point, the per-dungeon mob and loot overrides, the single world boss, the live
 * dungeon and boss room, and the tick of the next rotation. Mutators change the maps or fields and
 * then call m_77762_. Accessors such as index and entranceChunks return the live maps, so direct
 * edits through them skip that call. m_7176_ writes each section under its own key, and load reads
 * them back; a saved WorldBosses list is also accepted in place of a single WorldBoss.
 */
package com.mellavio.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public class DungeonsSavedData extends SavedData {
    /**
     * This name is the key that get passes when it looks up or creates the instance.
     */
    public static final String NAME = "mellavio_state";

    /**
     * Insertion order is kept, so entries are saved and reloaded in the order they were first
     * added.
     */
    private final Map<String, DungeonIndexEntry> index = new LinkedHashMap<>();
    private final Map<UUID, EntranceMemory> returnPoints = new HashMap<>();
    /** Entrance chunks, keyed by name. */
    private final Map<String, EntranceChunk> entranceChunks = new LinkedHashMap<>();
    /** Per-dungeon mob pools, keyed by dungeon name. */
    private final Map<String, DungeonMobOverrides> mobOverrides = new HashMap<>();
    /** Per-dungeon loot pools, keyed by dungeon name. */
    private final Map<String, DungeonLootOverrides> lootOverrides = new HashMap<>();
    /** The single shared world boss. */
    private final WorldBoss worldBoss = new WorldBoss();

    /**
     * Null means no dungeon is live; in that case the Active key is left out of the saved tag.
     */
    @Nullable private ActiveDungeon activeDungeon;
    @Nullable private ActiveBossRoom activeBossRoom;
    private long nextRotationTick;

    public Map<String, DungeonIndexEntry> index() { return index; }

    /**
     * An entry with the same name replaces the existing one and keeps its original place in the
     * order.
     */
    public void putDungeon(DungeonIndexEntry entry) {
        index.put(entry.name(), entry);
        m_77762_();
    }

    @Nullable
    public DungeonIndexEntry removeDungeon(String name) {
        DungeonIndexEntry r = index.remove(name);
        if (mobOverrides.remove(name) != null) m_77762_();
        if (lootOverrides.remove(name) != null) m_77762_();
        if (r != null) m_77762_();
        return r;
    }

    @Nullable public ActiveDungeon getActiveDungeon() { return activeDungeon; }
    /**
     * Each of these setters calls m_77762_ even when the new value equals the old one.
     */
    public void setActiveDungeon(@Nullable ActiveDungeon active) { this.activeDungeon = active; m_77762_(); }
    @Nullable public ActiveBossRoom getActiveBossRoom() { return activeBossRoom; }
    public void setActiveBossRoom(@Nullable ActiveBossRoom room) { this.activeBossRoom = room; m_77762_(); }
    public long getNextRotationTick() { return nextRotationTick; }
    public void setNextRotationTick(long tick) { this.nextRotationTick = tick; m_77762_(); }

    public Map<String, EntranceChunk> entranceChunks() { return entranceChunks; }

    public void putEntranceChunk(String key, EntranceChunk chunk) {
        entranceChunks.put(key, chunk);
        m_77762_();
    }

    @Nullable
    public EntranceChunk removeEntranceChunk(String key) {
        EntranceChunk r = entranceChunks.remove(key);
        if (r != null) m_77762_();
        return r;
    }

    /** The dungeon's mob-pool overrides, created on demand. */
    public DungeonMobOverrides mobOverrides(String dungeonName) {
        // An empty object created here stays in the map, but m_7176_ skips empty overrides, so it
        // is not saved unless something is added to it.
        return mobOverrides.computeIfAbsent(dungeonName, k -> new DungeonMobOverrides());
    }

    /** The mob-pool overrides if any exist, else null (doesn't create them). */
    @Nullable
    public DungeonMobOverrides peekMobOverrides(String dungeonName) { return mobOverrides.get(dungeonName); }

    /** Set (or clear, when empty) a dungeon's mob pools. */
    public void putMobOverrides(String dungeonName, DungeonMobOverrides ov) {
        // A null or empty value removes the dungeon's entry instead of storing it, which keeps
        // empty overrides out of the map.
        if (ov == null || ov.isEmpty()) mobOverrides.remove(dungeonName);
        else mobOverrides.put(dungeonName, ov);
        m_77762_();
    }

    /** The dungeon's loot-pool overrides, created on demand. */
    public DungeonLootOverrides lootOverrides(String dungeonName) {
        return lootOverrides.computeIfAbsent(dungeonName, k -> new DungeonLootOverrides());
    }

    @Nullable
    public DungeonLootOverrides peekLootOverrides(String dungeonName) { return lootOverrides.get(dungeonName); }

    /** Set (or clear, when empty) a dungeon's loot pools. */
    public void putLootOverrides(String dungeonName, DungeonLootOverrides ov) {
        if (ov == null || ov.isEmpty()) lootOverrides.remove(dungeonName);
        else lootOverrides.put(dungeonName, ov);
        m_77762_();
    }

    /** The single shared world boss. */
    public WorldBoss worldBoss() { return worldBoss; }

    /** Mark dirty after the world boss changes. */
    public void markWorldBossDirty() { m_77762_(); }

    /**
     * A second call for the same player replaces the earlier return point.
     */
    public void rememberReturn(UUID player, EntranceMemory memory) {
        returnPoints.put(player, memory);
        m_77762_();
    }

    @Nullable
    public EntranceMemory takeReturn(UUID player) {
        EntranceMemory r = returnPoints.remove(player);
        if (r != null) m_77762_();
        return r;
    }

    /** Forget a player's return point. */
    public void clearReturn(UUID player) {
        if (returnPoints.remove(player) != null) m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag idx = new ListTag();
        index.values().forEach(e -> idx.add(e.save()));
        tag.m_128365_("Index", idx);

        ListTag ec = new ListTag();
        // The map key is stored inside each chunk's compound as Key, because EntranceChunk.save
        // itself does not write it.
        entranceChunks.forEach((k, v) -> { CompoundTag c = v.save(); c.m_128359_("Key", k); ec.add(c); });
        tag.m_128365_("EntranceChunks", ec);

        ListTag rp = new ListTag();
        returnPoints.forEach((id, mem) -> { CompoundTag c = mem.save(); c.m_128362_("Player", id); rp.add(c); });
        tag.m_128365_("ReturnPoints", rp);

        if (activeDungeon != null) tag.m_128365_("Active", activeDungeon.save());
        if (activeBossRoom != null) tag.m_128365_("ActiveBossRoom", activeBossRoom.save());
        tag.m_128356_("NextRotation", nextRotationTick);

        ListTag mo = new ListTag();
        // Returning from the lambda skips only the current dungeon, so dungeons whose overrides
        // are empty are left out of the list.
        mobOverrides.forEach((name, ov) -> { if (ov.isEmpty()) return; CompoundTag c = ov.save(); c.m_128359_("Dungeon", name); mo.add(c); });
        tag.m_128365_("MobOverrides", mo);

        ListTag lo = new ListTag();
        lootOverrides.forEach((name, ov) -> { if (ov.isEmpty()) return; CompoundTag c = ov.save(); c.m_128359_("Dungeon", name); lo.add(c); });
        tag.m_128365_("LootOverrides", lo);

        tag.m_128365_("WorldBoss", worldBoss.save());

        return tag;
    }

    /**
     * Builds a fresh instance and fills its maps directly, so loading does not call m_77762_.
     */
    public static DungeonsSavedData load(CompoundTag tag) {
        DungeonsSavedData s = new DungeonsSavedData();
        // 10 = compound tag
        for (Tag t : tag.m_128437_("Index", 10)) {
            DungeonIndexEntry e = DungeonIndexEntry.load((CompoundTag) t);
            // The map key is the name stored inside the entry, so if two entries share a name the
            // later one wins.
            s.index.put(e.name(), e);
        }
        for (Tag t : tag.m_128437_("EntranceChunks", 10)) {
            CompoundTag c = (CompoundTag) t;
            s.entranceChunks.put(c.m_128461_("Key"), EntranceChunk.load(c));
        }
        for (Tag t : tag.m_128437_("ReturnPoints", 10)) {
            CompoundTag c = (CompoundTag) t;
            s.returnPoints.put(c.m_128342_("Player"), EntranceMemory.load(c));
        }
        if (tag.m_128425_("Active", 10)) s.activeDungeon = ActiveDungeon.load(tag.m_128469_("Active"));
        if (tag.m_128425_("ActiveBossRoom", 10)) s.activeBossRoom = ActiveBossRoom.load(tag.m_128469_("ActiveBossRoom"));
        // NextRotation is read without a presence check.
        s.nextRotationTick = tag.m_128454_("NextRotation");
        for (Tag t : tag.m_128437_("MobOverrides", 10)) {
            CompoundTag c = (CompoundTag) t;
            String name = c.m_128461_("Dungeon");
            // A compound with an empty Dungeon name is skipped rather than stored under the empty
            // key.
            if (name.isEmpty()) continue;
            s.mobOverrides.put(name, DungeonMobOverrides.load(c));
        }
        for (Tag t : tag.m_128437_("LootOverrides", 10)) {
            CompoundTag c = (CompoundTag) t;
            String name = c.m_128461_("Dungeon");
            if (name.isEmpty()) continue;
            s.lootOverrides.put(name, DungeonLootOverrides.load(c));
        }
        if (tag.m_128425_("WorldBoss", 10)) {
            WorldBoss loaded = WorldBoss.load(tag.m_128469_("WorldBoss"));
            // worldBoss is final, so the loaded boss's state is copied into the existing object
            // rather than assigned to the field.
            s.worldBoss.copyFrom(loaded);
        } else if (tag.m_128425_("WorldBosses", 10)) {
            // Saves with a list of bosses: take the first listed boss.
            ListTag list = tag.m_128469_("WorldBosses").m_128437_("Bosses", 10);
            if (!list.isEmpty()) s.worldBoss.copyFrom(WorldBoss.load((CompoundTag) list.get(0)));
        }
        return s;
    }

    /**
     * Looks the instance up through the level returned by m_129783_, passing load, the no-argument
     * constructor and NAME.
     */
    public static DungeonsSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(DungeonsSavedData::load, DungeonsSavedData::new, NAME);
    }
}
