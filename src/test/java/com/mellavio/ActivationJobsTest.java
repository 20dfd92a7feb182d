/*
 * Checks dungeon activation from start to finish on the shared test host. A template built in the
 * overworld is pasted into the host dimension and its marker blocks are turned into mobs, chests,
 * stone or air, with a forced chunk ticket for the pasted area. The tests run in name order and
 * each depends on what the earlier ones left behind: t2 reactivates t1's d1, t3 copies d1's
 * template file, and t5 checks the ticket left by t4's activation. Config values set in one test
 * stay set for the rest unless the test resets them. The helpers read the live host level and
 * return sorted snapshots that can be compared directly.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.config.MellaVioConfig;
import com.mellavio.core.MarkerPalette;
import com.mellavio.core.Tier;
import com.mellavio.entrance.EntranceService;
import com.mellavio.host.HostManager;
import com.mellavio.mob.WorldBossChunkLoader;
import com.mellavio.storage.DungeonLootOverrides;
import com.mellavio.storage.DungeonMobOverrides;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.LootChest;
import com.mellavio.storage.LootEntry;
import com.mellavio.storage.MobEntry;
import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;
import com.mellavio.template.DungeonStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Activation pastes and populates the dungeon in the host dimension; tickets survive a restart. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ActivationJobsTest {
    /**
     * Looks the host level up through EntranceService on every call instead of holding it in a
     * field.
     */
    static ServerLevel host() {
        return EntranceService.hostLevel(Host.get().server);
    }

    /**
     * Returns the whole block state text, such as "Block{minecraft:chest}[facing=east]", so
     * comparisons also check state properties like facing.
     */
    static String block(ServerLevel l, int x, int y, int z) {
        return l.m_8055_(new BlockPos(x, y, z)).toString();
    }

    /** "type tags" of every live non-player entity in the host dimension, sorted; persistent mobs end in " P". */
    static List<String> mobs() {
        List<String> out = new ArrayList<>();
        // Players are skipped so the test player's position and dimension never change the
        // expected list.
        for (Entity e : host().m_8583_()) {
            if (e instanceof Player) continue;
            // Sorting the persistent-data keys makes each entry stable, for example
            // "minecraft:husk [mellavio.dungeon_mob] P" for a husk flagged as a dungeon mob with
            // persistence required.
            out.add(BuiltInRegistries.f_256780_.getKey(e.m_6095_()) + " " + e.getPersistentData().m_128431_().stream().sorted().toList()
                    + (e instanceof Mob m && m.isPersistenceRequired() ? " P" : ""));
        }
        // The entries are sorted, so expected lists are written in alphabetical order and do not
        // depend on the order the level iterates its entities.
        Collections.sort(out);
        return out;
    }

    static List<ItemStack> chest(int x, int y, int z) {
        List<ItemStack> out = new ArrayList<>();
        // Assumes a container block entity at the position; any other block makes the cast or the
        // next call fail the test.
        Container c = (Container) host().m_7702_(new BlockPos(x, y, z));
        // Empty slots are left out, so an empty result means the chest holds nothing.
        for (int i = 0; i < c.m_6643_(); i++) if (!c.m_8020_(i).m_41619_()) out.add(c.m_8020_(i));
        return out;
    }

    @Test
    void t1_activateHardPastesAndPopulates() {
        Dungeons.build(100, 100);
        // Adds four marker blocks inside the built shell, then registers d1 over 100 64 100..106
        // 68 106 with its boss room at 104 65 104..105 67 105.
        Host.run("/setblock 102 65 103 minecraft:red_wool", "/setblock 101 65 104 minecraft:red_concrete",
                "/setblock 103 66 100 minecraft:pink_concrete", "/setblock 103 65 105 minecraft:purple_concrete",
                "/dungeon set d1 100 64 100 106 68 106", "/dungeon boss d1 104 65 104 105 67 105");
        // Three mobs per easy marker gives the three husks expected below; the east facing shows
        // up in the chest block states. Both settings stay in place for later tests.
        MellaVioConfig.COMMON.easy.countPerMarker.set(3);
        MellaVioConfig.COMMON.chestFacing.set("east");
        Host.run("/dungeon activate d1 hard");
        // The activate command only queues the job; the 20 ticks run it and print the completion
        // line, with the spawn pad given in host coordinates.
        String out = Host.text("/tick 20");
        assertTrue(out.contains("Activated 'd1' (hard). Spawn pad: 1, 65, 1"), out);

        ServerLevel l = host(), ow = Host.get().server.m_129783_();
        // Overworld x+100, z+100 is pasted at host x, z with the same y, so overworld 103 65 105
        // is compared with host 3 65 5. Marker positions are skipped because population replaces
        // them.
        for (int x = 0; x < 7; x++) for (int y = 64; y < 69; y++) for (int z = 0; z < 7; z++) {
            if (!MarkerPalette.isAnyMarker(ow.m_8055_(new BlockPos(x + 100, y, z + 100))))
                assertEquals(block(ow, x + 100, y, z + 100), block(l, x, y, z), x + " " + y + " " + z);
        }
        // very easy -> easy (3 husks), very hard stays very hard (never boss), boss in the boss room
        assertEquals(List.of("minecraft:husk [mellavio.dungeon_mob] P", "minecraft:husk [mellavio.dungeon_mob] P",
                "minecraft:husk [mellavio.dungeon_mob] P", "minecraft:rabbit [mellavio.boss, mellavio.boss_room_boss, mellavio.dungeon_mob] P",
                "minecraft:zombified_piglin [mellavio.dungeon_mob] P"), mobs());
        // Former marker positions, including 2 65 3 and 3 66 0 from the setblocks above, must now
        // be air.
        for (int[] p : new int[][] {{3, 65, 3}, {2, 65, 3}, {5, 65, 5}, {3, 66, 0}}) assertTrue(l.m_8055_(new BlockPos(p[0], p[1], p[2])).m_60795_());
        // The marker placed at overworld 103 65 105 turns into stone, not air.
        assertEquals("Block{minecraft:stone}", block(l, 3, 65, 5));
        // Both chests take the east facing from the config.
        assertEquals("Block{minecraft:chest}[facing=east]", block(l, 1, 65, 5));
        assertEquals("Block{minecraft:chest}[facing=east]", block(l, 1, 65, 4));
        assertFalse(chest(1, 65, 5).isEmpty());
        assertFalse(chest(1, 65, 4).isEmpty());
        // The ticket is owned by mellavio, anchored at the paste origin 0,64,0, and keeps chunk
        // 0,0 ticking.
        assertTrue(Host.text("/chunks javd:void").contains("mellavio owner 0,64,0 chunk 0,0 ticking"));
    }

    @Test
    void t2_secondActivationClearsFirstAndEasyCulls() {
        // Leaves a pig, a gold block and the player Dev in the old paste area, so the test can
        // show that reactivation clears blocks and mobs but not players.
        Host.run("/summon minecraft:pig 2 65 2 javd:void", "/setblock 3 67 3 minecraft:gold_block javd:void", "/tp Dev 3 65 3 javd:void");
        // With spawnX at 100 the paste moves 100 blocks east, so the pad becomes 101,65,1 and the
        // ticket moves to chunk 6,0 (100 >> 4 = 6).
        MellaVioConfig.COMMON.spawnX.set(100);
        Host.run("/dungeon activate d1 easy");
        // A second activation is refused while the first is still queued.
        assertTrue(Host.text("/dungeon activate d1").contains("Another dungeon activation is still in progress"));
        assertTrue(Host.text("/tick 20").contains("Activated 'd1' (easy). Spawn pad: 101, 65, 1"));

        // The first paste at the origin is gone, including the extra gold block.
        assertTrue(Host.text("/blocks 0 64 0 6 68 6 javd:void").contains("0 non-air block(s)"));
        Player dev = Host.get().currentPlayer();
        // Dev is still alive in the host level at x 3, so clearing the old paste does not remove
        // or move players.
        assertTrue(dev.m_6084_() && dev.m_20185_() == 3.0 && dev.m_9236_() == host());
        String chunks = Host.text("/chunks javd:void");
        // The ticket for chunk 0,0 is released when the new one for chunk 6,0 is taken.
        assertTrue(chunks.contains("chunk 6,0 ticking") && !chunks.contains("chunk 0,0"), chunks);
        // very easy markers culled and cleared; very hard -> hard (stray), boss tier never shifts
        assertEquals(List.of("minecraft:rabbit [mellavio.boss, mellavio.boss_room_boss, mellavio.dungeon_mob] P",
                "minecraft:stray [mellavio.dungeon_mob] P"), mobs());
        ServerLevel l = host();
        // At the new offset, 103 65 3 and 101 65 5 are air, while the chest at 101 65 4 below is
        // still filled.
        assertTrue(l.m_8055_(new BlockPos(103, 65, 3)).m_60795_() && l.m_8055_(new BlockPos(101, 65, 5)).m_60795_());
        assertFalse(chest(101, 65, 4).isEmpty());
        // Puts spawnX back so later activations paste at the origin again.
        MellaVioConfig.COMMON.spawnX.set(0);
    }

    @Test
    void t3_refusals() throws Exception {
        assertTrue(Host.text("/dungeon activate nosuch").contains("No template file for 'nosuch'."));
        // Copies d1's template and gives it a marker index with two spawn pads, stored as packed
        // BlockPos longs, under the name dupidx.
        File dir = DungeonStore.templatesDir(Host.get().server).toFile();
        CompoundTag t = NbtIo.m_128937_(new File(dir, "d1.nbt"));
        t.m_128469_("Markers").m_128388_("SpawnPads", new long[] {BlockPos.m_121882_(1, 1, 1), BlockPos.m_121882_(2, 1, 1)});
        NbtIo.m_128944_(t, new File(dir, "dupidx.nbt"));
        // The marker index is checked before anything is pasted, so activation is refused straight
        // away.
        assertTrue(Host.text("/dungeon activate dupidx").contains("Dungeon 'dupidx' template has 2 spawn-pad markers; only one is allowed."));

        // a template without a marker index, carrying a second pad block: found after the paste
        t.m_128473_("Markers");
        // NBT list type 10 is compound and type 3 is int; the palette and block list are read that
        // way to edit one block.
        CompoundTag tpl = t.m_128469_("Template");
        ListTag pal = tpl.m_128437_("palette", 10), blocks = tpl.m_128437_("blocks", 10);
        int pad = 0;
        while (!pal.getCompound(pad).m_128461_("Name").equals("minecraft:black_concrete")) pad++;
        for (int i = 0; i < blocks.size(); i++) {
            ListTag p = blocks.getCompound(i).m_128437_("pos", 3);
            // Points the block at template position 2 1 1 to that state, so the duplicate pad only
            // appears once the template is pasted.
            if (p.getInt(0) == 2 && p.getInt(1) == 1 && p.getInt(2) == 1) blocks.getCompound(i).m_128405_("state", pad);
        }
        NbtIo.m_128944_(t, new File(dir, "dupraw.nbt"));
        // Activation starts and then finds the two pads after the paste, so it has to undo its
        // work.
        Host.run("/dungeon activate dupraw", "/tick 5");
        assertTrue(HostManager.lastDuplicateSpawnPadMessage().contains("placed with 2 spawn-pad markers"));
        // Rollback leaves the paste area empty, no dungeon active and no ticket held.
        assertTrue(Host.text("/blocks 0 64 0 6 68 6 javd:void").contains("0 non-air block(s)"));
        assertTrue(Host.text("/dungeon status").contains("No dungeon active."));
        assertTrue(Host.text("/chunks javd:void").contains("0 forced chunk ticket(s)"));
    }

    @Test
    void t4_overridesDriveMobsAndLoot() throws Exception {
        Dungeons.capture("d3", 300, 300);
        DungeonsSavedData st = DungeonsSavedData.get(Host.get().server);
        DungeonMobOverrides mo = new DungeonMobOverrides();
        // The pig entry has 1_000_000 as its fourth argument against the skeleton's 1, and the
        // test expects exactly two pigs and no skeleton.
        mo.set(Tier.VERY_EASY, List.of(new MobEntry("minecraft:pig", 2, 2, 1_000_000), new MobEntry("minecraft:skeleton", 1, 1, 1)));
        st.putMobOverrides("d3", mo);
        // The sword keeps Sharpness in its NBT but uses EnchantMode.OFF; its two 50 values set the
        // durability checked below.
        LootEntry sword = new LootEntry(TagParser.m_129359_("{id:\"minecraft:iron_sword\",Count:1b,tag:{Enchantments:[{id:\"minecraft:sharpness\",lvl:2s}]}}"),
                1, 1, 100, 50, 50, LootEntry.EnchantMode.OFF);
        LootEntry bread = new LootEntry(TagParser.m_129359_("{id:\"minecraft:bread\",Count:1b}"), 3, 3, 100, -1, -1, LootEntry.EnchantMode.KEEP);
        // The diamond entry has 0 where the other entries have 100, and the chest check below
        // never accepts a diamond.
        LootEntry never = new LootEntry(TagParser.m_129359_("{id:\"minecraft:diamond\",Count:1b}"), 1, 1, 0, -1, -1, LootEntry.EnchantMode.KEEP);
        LootEntry other = new LootEntry(TagParser.m_129359_("{id:\"minecraft:emerald\",Count:1b}"), 1, 1, 100, -1, -1, LootEntry.EnchantMode.KEEP);
        DungeonLootOverrides lo = new DungeonLootOverrides();
        // The first chest's weight of 1_000_000 against 1 makes the test expect its contents, not
        // the emerald chest's.
        lo.set(Tier.VERY_EASY, List.of(new LootChest(List.of(sword, bread, never), 1_000_000), new LootChest(List.of(other), 1)));
        st.putLootOverrides("d3", lo);
        Host.run("/dungeon activate d3", "/tick 20");

        assertEquals(List.of("minecraft:pig [mellavio.dungeon_mob] P", "minecraft:pig [mellavio.dungeon_mob] P",
                "minecraft:rabbit [mellavio.boss, mellavio.dungeon_mob] P"), mobs());
        int breads = 0, swords = 0;
        for (ItemStack s : chest(1, 65, 5)) {
            String id = String.valueOf(BuiltInRegistries.f_257033_.getKey(s.m_41720_()));
            if (id.equals("minecraft:bread")) breads += s.m_41613_();
            else {
                assertEquals("minecraft:iron_sword", id);
                swords++;
                // Half the durability remains. An iron sword's maximum damage is 250, so the
                // expected damage is 250 - 250 * 50 / 100 = 125.
                assertEquals(s.m_41776_() - s.m_41776_() * 50 / 100, s.getDamageValue());
                // EnchantMode.OFF removes the template's enchantments.
                assertFalse(s.m_41783_().m_128441_("Enchantments"));
            }
        }
        // Bread is counted across stacks, so three loaves spread over several slots still pass.
        assertEquals(3, breads);
        assertEquals(1, swords);
    }

    @Test
    void t5_ticketsAfterRestart() {
        ServerLevel l = host();
        // Forces an extra ticket at chunk 12,-3 under the mod's owner, then saves and reloads
        // Forge's ticket state.
        ForgeChunkManager.forceChunk(l, "mellavio", WorldBossChunkLoader.OWNER, 12, -3, true, true);
        Host.run("/save");
        ForgeChunkManager.load(Host.get().server);
        String chunks = Host.text("/chunks javd:void");
        // After the reload only the active dungeon's ticket at chunk 0,0 is present; the extra one
        // at 12,-3 is gone.
        assertTrue(chunks.contains("mellavio owner 0,64,0 chunk 0,0 ticking") && !chunks.contains("12,-3"), chunks);
    }

    @Test
    void t6_unknownMobIdSpawnsNothingAndRandomEnchantsMakeEnchantedBooks() throws Exception {
        Dungeons.capture("d6", 400, 400);
        // A mob id that is not registered is used for the very-easy pool, then reset to zombie
        // right after activation so later tests see the normal value.
        MellaVioConfig.COMMON.veryEasy.mobs.set(List.of("othermod:ghost"));
        // Twelve books with EnchantMode.RANDOM fill the only very-easy chest.
        LootEntry book = new LootEntry(TagParser.m_129359_("{id:\"minecraft:book\",Count:1b}"), 12, 12, 100, -1, -1, LootEntry.EnchantMode.RANDOM);
        DungeonLootOverrides lo = new DungeonLootOverrides();
        lo.set(Tier.VERY_EASY, List.of(new LootChest(List.of(book), 1)));
        DungeonsSavedData.get(Host.get().server).putLootOverrides("d6", lo);
        Host.run("/dungeon activate d6", "/tick 20");
        MellaVioConfig.COMMON.veryEasy.mobs.set(List.of("minecraft:zombie"));

        // The unknown id spawns nothing, and activation still completes with the boss.
        assertEquals(List.of("minecraft:rabbit [mellavio.boss, mellavio.dungeon_mob] P"), mobs());
        int enchanted = 0;
        for (ItemStack s : chest(1, 65, 5)) {
            // No stack of the first item type may carry StoredEnchantments; at least one stack of
            // the second item type must be present.
            assertFalse(s.m_150930_(Items.f_42517_) && s.m_41783_() != null && s.m_41783_().m_128441_("StoredEnchantments"));
            if (s.m_150930_(Items.f_42690_)) enchanted++;
        }
        assertTrue(enchanted > 0);
    }
}
