/*
 * Captures the helper structure by coordinates or by WorldEdit selection and checks the messages,
 * the index entry, the template file's NBT and the marker positions parsed from it. Marker
 * positions are relative to the box's min corner, so each expected offset is a placed block minus
 * the origin. The refusal test also checks that a rejected capture leaves neither an index entry
 * nor a file.
 */
package com.mellavio.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.core.Tier;
import com.mellavio.host.DungeonMarkerScan;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;
import com.mellavio.template.DungeonStore;
import com.mellavio.template.DungeonTemplate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/** /dungeon set from coordinates and from a WorldEdit selection, and what it refuses. */
class CaptureTest {
    private static final MinecraftServer SERVER = Host.get().server;

    @Test
    void setFromCoordsWritesTemplateAndIndexEntry() throws Exception {
        Dungeons.build(100, 100);
        // These add two markers to those of Dungeons.build. From origin (100,64,100) they land at
        // (2,1,3) and (4,1,3), the bossReveal and bossGate positions checked below.
        Host.run("/setblock 102 65 103 minecraft:pink_concrete", "/setblock 104 65 103 minecraft:purple_concrete");
        // The corners are given max first, and the origin is still (100,64,100).
        String out = Host.text("/dungeon set c1 106 68 106 100 64 100");
        assertTrue(out.contains("Captured dungeon 'c1' (7x5x7) from minecraft:overworld"), out);
        assertTrue(DungeonsSavedData.get(SERVER).index().containsKey("c1"));

        // Reads the written template file back as an NBT compound with a Template part and a Meta
        // part.
        CompoundTag root = NbtIo.m_128937_(DungeonStore.templateFile(SERVER, "c1").toFile());
        CompoundTag vanilla = root.m_128469_("Template");
        // There is one entry per position, air included: 7*5*7 = 245.
        assertEquals(7 * 5 * 7, vanilla.m_128437_("blocks", 10).size());
        // The seven markers are the five from Dungeons.build plus the pink and purple concrete
        // placed above.
        assertEquals(9, vanilla.m_128437_("palette", 10).size(), "stone, air and seven marker blocks");
        assertEquals(100, root.m_128469_("Meta").m_128451_("OriginZ"));

        DungeonTemplate tpl = DungeonTemplate.load(SERVER.m_129783_(), root);
        assertEquals(new BlockPos(100, 64, 100), tpl.origin());
        assertEquals("minecraft:overworld", tpl.originDim());
        DungeonMarkerScan.MarkerIndex m = tpl.markerIndex();
        // Each entry is turned back into a BlockPos; the spawn pad at (101,65,101) minus the
        // origin is (1,1,1).
        assertEquals(new BlockPos(1, 1, 1), BlockPos.m_122022_(m.spawnPads[0]));
        // White wool at (103,65,103) is the very-easy mob marker, and black wool at (105,65,105)
        // is the boss marker.
        assertEquals(new BlockPos(3, 1, 3), BlockPos.m_122022_(m.mobsByTier.get(Tier.VERY_EASY)[0]));
        assertEquals(new BlockPos(5, 1, 5), BlockPos.m_122022_(m.mobsByTier.get(Tier.BOSS)[0]));
        // White concrete at (101,65,105) gives the very-easy chest at (1,1,5).
        assertEquals(new BlockPos(1, 1, 5), BlockPos.m_122022_(m.chestsByTier.get(Tier.VERY_EASY)[0]));
        assertEquals(new BlockPos(2, 1, 3), BlockPos.m_122022_(m.bossReveal[0]));
        assertEquals(new BlockPos(4, 1, 3), BlockPos.m_122022_(m.bossGate[0]));
    }

    @Test
    void setFromWorldEditSelection() {
        Dungeons.build(200, 200);
        // Sets //pos1 at (206,68,206) and //pos2 at (200,64,200); the origin is still the min
        // corner.
        String out = Host.text("/tp 206 68 206", "//pos1", "/tp 200 64 200", "//pos2", "/dungeon set s1");
        assertTrue(out.contains("Captured dungeon 's1' (7x5x7) from minecraft:overworld"), out);
        assertTrue(Host.text("/dungeon info s1").contains("origin=(200,64,200)"));
    }

    @Test
    void refusesBadNamesTakenNamesTwoPadsAndMissingSelections() {
        String box = Dungeons.build(300, 300);
        assertTrue(Host.text("/dungeon set bad.name " + box).contains("Invalid name: must match [A-Za-z0-9_-]{1,64}"));
        assertTrue(Host.text("/dungeon set " + "n".repeat(65) + " " + box).contains("Invalid name"));
        // Sixteen repeats of four characters make exactly 64, the upper bound, using a letter, a
        // hyphen, an underscore and a digit.
        String longName = "A-_9".repeat(16);
        assertTrue(Host.text("/dungeon set " + longName + " " + box).contains("Captured dungeon '" + longName + "'"));
        assertTrue(Host.text("/dungeon set " + longName + " " + box)
                .contains("Dungeon '" + longName + "' already exists. Run /dungeon remove " + longName + " first."));

        // A second black concrete block beside the built pad at (301,65,301) makes two pads,
        // listed in absolute coordinates.
        Host.run("/setblock 303 65 302 minecraft:black_concrete");
        String two = Host.text("/dungeon set two " + box);
        assertTrue(two.contains("Dungeon 'two' has 2 spawn-pad markers; only one is allowed. Found at: 301, 65, 301; 303, 65, 302;"), two);
        // The refused capture writes neither an index entry nor a template file.
        assertFalse(DungeonsSavedData.get(SERVER).index().containsKey("two"));
        assertFalse(DungeonStore.exists(SERVER, "two"));

        // Nosel is a new player with no selection made.
        assertTrue(Host.text("/login Nosel op", "as Nosel /dungeon set q")
                .contains("[to Nosel] [mellavio] No WorldEdit selection — use //pos1 and //pos2 first."));
        assertTrue(Host.text("console /dungeon set q").contains("[console] [mellavio] Selection-mode requires a player source."));
    }
}
