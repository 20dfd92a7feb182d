package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.core.Tier;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.MobEntry;
import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /dungeon manage <name>: main page, MOBS with its anvils, LOOT with its editor, all through host clicks. */
class ManageDungeonTest {
    @BeforeEach
    void emptyInventory() {
        Host.closeMenuAndClearInventory();
    }

    static String menu() { return Host.text("/menu"); }

    @Test
    void opensMainPageAndRefuses() {
        Dungeons.capture("d1", 100, 100);
        String m = Host.text("/dungeon manage d1", "/menu");
        assertTrue(m.contains("Menu \"Manage: d1\""), m);
        for (String s : new String[] {"19: minecraft:paper x1 \"Global Configs\"", "21: minecraft:creeper_spawn_egg x1 \"Mobs\"",
                "23: minecraft:chest x1 \"Loot Tables\"", "25: minecraft:stone_bricks x1 \"Marker Blocks"})
            assertTrue(m.contains(s), s);
        assertTrue(Host.text("/dungeon manage nope").contains("No dungeon named 'nope'."));
        assertTrue(Host.text("console dungeon manage d1").contains("Manage UI requires a player source."));
    }

    @Test
    void mobsPoolAnvilsAndActivation() {
        Dungeons.capture("m1", 200, 100);
        for (String egg : new String[] {"husk", "skeleton", "creeper", "stray"}) Host.run("/give minecraft:" + egg + "_spawn_egg 1");
        Host.run("/give customnpcs:npcsoulstonefilled 1 {Entity:{id:\"minecraft:pig\"}}");
        Host.run("/dungeon manage m1", "/click 21", "/click 81", "/click 1", "/click 82", "/click 2", "/click 83", "/click 3",
                "/click 84", "/click 4", "/click 85", "/click 10");
        assertTrue(menu().contains("10: customnpcs:npcsoulstonefilled x1"));
        // Taking the 2nd egg closes the row up on screen, so the 3rd (creeper) now sits in slot 2.
        Host.run("/click 2", "/click 81");
        String m = menu();
        assertTrue(m.contains("2: minecraft:creeper_spawn_egg") && !m.contains("] 4: "), m);
        assertTrue(Host.text("/click 52", "/menu").contains("\"← Page 2\""));
        Host.run("/click 51");
        m = Host.text("/click 2 1", "/click 21", "/menu");
        assertTrue(m.contains("Menu \"Min count\"") && m.contains("0: minecraft:paper x1 \"1\""), m);
        // A non-number shows the red hint and cannot be taken.
        m = Host.text("/rename abc", "/click 2", "/menu");
        assertTrue(m.contains("2: minecraft:barrier x1 \"Type a positive integer, then click\"") && m.contains("carried: nothing"), m);
        // 20000 is capped at 9999 as the preview says, then Max 3 pulls Min down.
        assertTrue(Host.text("/rename 20000", "/click 2", "/menu").contains("Min: 9999"));
        m = Host.text("/click 23", "/rename 3", "/click 2", "/menu");
        assertTrue(m.contains("Min: 3 (") && m.contains("Max: 3 (") && m.contains("13: minecraft:creeper_spawn_egg"), m);
        List<MobEntry> pool = DungeonsSavedData.get(Host.get().server).peekMobOverrides("m1").get(Tier.VERY_EASY);
        assertEquals(List.of("minecraft:husk/1", "minecraft:creeper/3", "minecraft:stray/1"),
                pool.stream().map(e -> e.entityId() + "/" + e.max()).toList());
        Host.run("/close", "/dungeon activate m1", "/tick 40");
        String mobs = Host.text("/entities javd:void");
        assertTrue(mobs.matches("(?s).*minecraft:(husk|creeper|stray) 3\\.50.*") && !mobs.contains("zombie"), mobs);
    }

    @Test
    void lootChestsEditorAndActivation() {
        Dungeons.capture("l1", 300, 100);
        Host.run("/dungeon importloottable minecraft:chests/simple_dungeon", "/give minecraft:iron_sword 1 {Damage:5}",
                "/give minecraft:diamond 5");
        String m = Host.text("/dungeon manage l1", "/click 23", "/click 81", "/click 7", "/click 7", "/menu");
        assertTrue(m.contains("1: minecraft:chest x1 \"Chest #1 — ") && !m.contains("#1 — 0 item")
                && m.contains("2: minecraft:chest x1 \"Chest #2 — 0 item"), m);
        // Removing chest #1 leaves the toggle unarmed (a click on it must not read as "cancel").
        m = Host.text("/click 8", "/click 1", "/menu");
        assertTrue(m.contains("1: minecraft:chest x1 \"Chest #1 — 0 item") && !m.contains("2: minecraft:chest")
                && m.contains("8: minecraft:red_shulker_box x1 \"Remove chest — Very Easy"), m);
        // The anvil's seeded paper can't be taken out, and a shift-click on the result applies it without leaving the preview behind.
        assertTrue(Host.text("/click 1 1", "/click 0", "/rename 7", "/click 2 0 QUICK_MOVE", "/menu").contains("(w7, 100.0%"));
        assertFalse(Host.text("/inv").contains("minecraft:paper"));
        // LOOT_EDIT: the dropped sword becomes an entry; its config page edits it.
        m = Host.text("/click 1", "/click 82", "/click 0", "/click 0 1", "/menu");
        assertTrue(m.contains("13: minecraft:iron_sword x1") && m.contains("DurMin:100"), m);
        m = Host.text("/click 20", "/rename 0", "/click 2", "/menu");
        assertTrue(m.contains("barrier x1 \"Type an integer in [1..9999]") && m.contains("carried: nothing"), m);
        Host.run("/rename 2", "/click 2", "/click 25", "/click 53", "/click 45");
        assertTrue(menu().contains("0: minecraft:iron_sword x1 \"Iron Sword (2-2, 100%, dur 100%, ench OFF"));
        // Taking the entry out gives the plain original back; the copy button gave a chest with the entry.
        m = Host.text("/click 0", "/menu");
        assertTrue(m.endsWith("carried: minecraft:iron_sword x1") && m.contains("Loot Chest copy — 1 item(s)"), m);
        assertEquals(5, Host.get().currentPlayer().f_36096_.m_142621_().m_41783_().m_128451_("Damage"));
        // One diamond of a placed stack becomes the entry and the copy count follows; the rest stays carried and is no swap.
        m = Host.text("/click 0", "/click 83", "/click 1", "/menu");
        assertTrue(m.contains("Copy chest — 2 item(s)") && m.endsWith("carried: minecraft:diamond x4"), m);
        m = Host.text("/click 0", "/menu");
        assertTrue(m.contains("0: minecraft:iron_sword") && m.endsWith("carried: minecraft:diamond x4"), m);
        Host.run("/click 53", "/close", "/dungeon activate l1", "/tick 40");
        ServerLevel host = null;
        for (ServerLevel l : Host.get().server.m_129785_()) if (l.m_46472_().m_135782_().toString().equals("javd:void")) host = l;
        Container chest = (Container) host.m_7702_(new BlockPos(1, 65, 5));
        String items = "";
        for (int i = 0; i < chest.m_6643_(); i++) items += chest.m_8020_(i).m_41739_(new CompoundTag());
        assertTrue(items.contains("minecraft:iron_sword") && !items.contains("CncLoot"), items);
    }
}
