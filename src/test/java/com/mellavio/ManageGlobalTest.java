/*
 * Drives the global /dungeon manage menu through Host text commands (give, click a slot, rename
 * the anvil text, dump the menu). Each test checks both the rendered slots and what reached the
 * TOML config or DungeonsSavedData. One test edits marker block lists, hits their conflict
 * messages and watches the MOBS marker column rotate on ticks. Another toggles and edits global
 * configs against range hints and clamping. The last fills the world-boss pool and settings
 * through the GUI. All tests share Host.get(), so each one starts with the menu closed and the
 * inventory cleared.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.gui.ConfigKind;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.storage.WorldBoss;
import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.inventory.ChestMenu;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /dungeon manage (global): marker lists, global configs, world bosses, closing. */
class ManageGlobalTest {
    @BeforeEach
    void emptyInventory() {
        Host.closeMenuAndClearInventory();
    }

    /**
     * Returns the host's text dump of the open menu: one slot, item, count and name per entry,
     * ending with the carried stack.
     */
    static String menu() { return Host.text("/menu"); }

    /**
     * Reads the config file back from the game directory, so assertions see what the GUI actually
     * persisted.
     */
    static String toml() throws Exception {
        return Files.readString(Host.gameDir().resolve(Path.of("config", "mellavio-common.toml")));
    }

    @Test
    void markerListsRotationAndClose() throws Exception {
        Dungeons.capture("g1", 100, 300);
        String m = Host.text("/give minecraft:gray_wool 2", "/give minecraft:black_concrete 1", "/dungeon manage", "/menu");
        assertTrue(m.contains("Menu \"Global Manage\"") && m.contains("45: minecraft:dragon_egg x1 \"World Bosses\"")
                && m.contains("53: minecraft:barrier x1 \"Close\"") && !m.contains("Mobs"), m);
        m = Host.text("/click 25", "/click 18", "/click 81", "/click 5", "/menu");
        // The placed wool is listed with a remove hint, and the TOML list gains it after the
        // existing white wool.
        assertTrue(m.contains("1: minecraft:gray_wool x1 \"minecraft:gray_wool (click to remove)\""), m);
        assertTrue(toml().contains("blocks = [\"minecraft:white_wool\", \"minecraft:gray_wool\"]"));
        // A block can appear only once per list and in only one marker role: a repeat and a block
        // owned by Spawn Pad are both refused.
        assertTrue(Host.text("/click 6").contains("Block 'minecraft:gray_wool' is already in Mob — Very Easy."));
        Host.run("/click 81", "/click 82");
        assertTrue(Host.text("/click 6").contains("Block 'minecraft:black_concrete' is already used by Spawn Pad; remove it there first."));
        // Close on the main page: the carried block goes back to the inventory.
        Host.run("/click 53", "/click 53");
        assertTrue(Host.text("/click 53", "/inv").contains("minecraft:black_concrete x1"));
        // The MOBS marker column rotates through both blocks once a second while open, and stops once closed.
        Host.run("/dungeon manage g1", "/click 21");
        // Keeps the menu object so its container can still be read after the menu is closed.
        ChestMenu mobs = (ChestMenu) Host.get().currentPlayer().f_36096_;
        assertTrue(Host.text("/tick 20", "/menu").contains("0: minecraft:gray_wool x1 \"Very Easy\""));
        Host.run("/close", "/tick 20");
        // Had the rotation kept running after close, another 20 ticks would have moved slot 0 off
        // gray wool.
        assertTrue(mobs.getContainer().m_8020_(0).m_41720_().toString().endsWith("gray_wool"));
        m = Host.text("/dungeon manage", "/click 25", "/click 18", "/click 1", "/menu");
        // One click on the listed wool removes it from the page and from the saved TOML.
        assertTrue(!m.contains("gray_wool (click") && !toml().contains("gray_wool"), m);
        Host.run("/close");
    }

    @Test
    void globalConfigsToggleEditClampAndRepaste() throws Exception {
        Dungeons.capture("g2", 200, 300);
        // Activating first gives the later Spawn X edit a placed dungeon to act on. After the
        // change and 60 ticks, the spawn block appears at x 101 instead of 1.
        Host.run("/dungeon activate g2", "/tick 40");
        String m = Host.text("/dungeon manage", "/click 19", "/menu");
        assertTrue(m.contains("21: minecraft:paper x1 \"Spawn X = 0\"") && m.contains("30: minecraft:paper x1 \"Reroll Chests On Load = true\""), m);
        assertTrue(Host.text("/click 30", "/menu").contains("Reroll Chests On Load = false"));
        assertTrue(toml().contains("rerollChestsOnLoad = false"));
        // A value outside [1, 32] turns the result into a barrier that cannot be taken, so nothing
        // is carried and the setting is unchanged.
        m = Host.text("/click 12", "/rename 99", "/click 2", "/menu");
        assertTrue(m.contains("2: minecraft:barrier x1 \"Type an integer in [1, 32], then click\"") && m.contains("carried: nothing"), m);
        // The unparsable 1e is clicked first; the valid 100 that follows must still apply.
        Host.run("/close", "/dungeon manage", "/click 19", "/click 21", "/rename 1e", "/click 2");
        assertTrue(Host.text("/rename 100", "/click 2", "/menu").contains("Spawn X = 100"));
        // The refused 99 earlier left the radius at 10.
        assertTrue(toml().contains("spawnX = 100") && toml().contains("bossRevealSampleRadius = 10"));
        Host.run("/close", "/tick 60");
        assertTrue(Host.text("/blocks 101 65 1 101 65 1 javd:void").contains("black_concrete"));
        // Out-of-range or unparsable text written to an int config is clamped into its bounds.
        ConfigKind radius = ConfigKind.byId("bossRevealSampleRadius");
        // setRawValue skips the GUI check: 99 is clamped to the upper bound 32, and the unparsable
        // x falls to the lower bound 1.
        radius.setRawValue("99");
        assertEquals("32", radius.currentValue());
        radius.setRawValue("x");
        assertEquals("1", radius.currentValue());
    }

    @Test
    void worldBossPoolAndConfig() {
        for (String egg : new String[] {"zombie", "skeleton", "husk", "creeper"}) Host.run("/give minecraft:" + egg + "_spawn_egg 1");
        // Places the four eggs, in order, into the first four pool slots.
        Host.run("/dungeon manage", "/click 45", "/click 21", "/click 81", "/click 0", "/click 82", "/click 1",
                "/click 83", "/click 2", "/click 84", "/click 3");
        // Taking the 2nd boss closes the pool up, so right-clicking slot 2 edits the creeper.
        assertTrue(Host.text("/click 1", "/click 81", "/menu").contains("2: minecraft:creeper_spawn_egg"));
        // Button 1 on slot 2 opens the weight anvil for the creeper; a refused value shows the
        // barrier and leaves nothing carried.
        String m = Host.text("/click 2 1", "/rename 0", "/click 2", "/menu");
        assertTrue(m.contains("2: minecraft:barrier x1 \"Type a non-negative integer\"") && m.contains("carried: nothing"), m);
        m = Host.text("/rename 5", "/click 2", "/menu");
        // With weights 1, 1 and 5, the creeper's share is 5/7 ≈ 71.4%.
        assertTrue(m.contains("2: minecraft:creeper_spawn_egg x1 \"Creeper (1-1, 71.4%"), m);
        // Sets the box low X to -50, max active 2 and despawn 30 s. For the chance, 101 is entered
        // first, then 12.5, and the read-back below expects 12.5.
        Host.run("/click 53", "/click 23", "/click 10", "/rename -50", "/click 2", "/click 19", "/click 22", "/rename 2", "/click 2",
                "/click 24", "/rename 30", "/click 2", "/click 25", "/rename 101", "/click 2", "/rename 12.5", "/click 2");
        m = Host.text("/click 20", "/click 0", "/menu");
        // Clicking the overworld entry marks it blocked, which the saved state later reports as
        // BLACKLIST mode.
        assertTrue(m.contains("0: minecraft:lime_dye x1 \"minecraft:overworld [blocked]\""), m);
        Host.run("/close");
        WorldBoss wb = DungeonsSavedData.get(Host.get().server).worldBoss();
        // substring(10) strips the ten-character "minecraft:" prefix, so the pool reads as zombie,
        // husk, creeper after the skeleton was taken out.
        assertEquals("zombie,husk,creeper/5", wb.bosses().get(0).entityId().substring(10) + "," + wb.bosses().get(1).entityId().substring(10)
                + "," + wb.bosses().get(2).entityId().substring(10) + "/" + wb.bosses().get(2).weight());
        assertEquals("-50 BLACKLIST [minecraft:overworld] 2 30 12.5", wb.bboxLo().m_123341_() + " " + wb.dimMode() + " " + wb.dims()
                + " " + wb.maxActive() + " " + wb.despawnSeconds() + " " + wb.chancePerMinute());
    }
}
