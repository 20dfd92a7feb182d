/*
 * Sends command lines to the one console host that Host keeps for the whole JVM and checks the
 * printed messages. It then reads the saved dungeon index to confirm the boss offsets that were
 * stored. Each test captures its own dungeon at a different x/z, so names and blocks on the shared
 * host do not collide.
 */
package com.mellavio.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.storage.DungeonIndexEntry;
import com.mellavio.storage.DungeonsSavedData;
import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** /dungeon boss (coordinates and selection), boss list and boss remove. */
class BossRoomTest {
    /**
     * Reads the index entry from the saved data of the shared host's server, so the checks see
     * what was stored rather than what was printed.
     */
    private static DungeonIndexEntry entry(String name) {
        return DungeonsSavedData.get(Host.get().server).index().get(name);
    }

    @Test
    void setListRemove() {
        // Builds the 7x5x7 shell with its min corner at (100,64,100), the origin that boss offsets
        // are measured from.
        Dungeons.capture("b1", 100, 100);
        // The corners may come in any order. The min corner (104,65,104) minus the origin gives
        // offsets 4,1,4, the max corner (105,67,105) gives 5,3,5, and the inclusive size is 2x3x2.
        String out = Host.text("/dungeon boss b1 105 67 105 104 65 104");
        assertTrue(out.contains("Boss room set for 'b1' (offsets 4, 1, 4..5, 3, 5, 2x3x2)"), out);
        assertEquals(new BlockPos(4, 1, 4), entry("b1").bossOffsetMin());
        assertTrue(Host.text("/dungeon boss list").contains("\n  - b1 offsets 4, 1, 4 .. 5, 3, 5"));

        // In the selection form, //pos1 and //pos2 take the player's position after each /tp,
        // giving offsets 0..1 on every axis, and the message shows the new room in place of the
        // old one.
        out = Host.text("/tp 101 65 101", "//pos1", "/tp 100 64 100", "//pos2", "/dungeon boss b1");
        assertTrue(out.contains("Boss room set for 'b1' (offsets 0, 0, 0..1, 1, 1, 2x2x2)"), out);

        assertTrue(Host.text("/dungeon boss remove b1").contains("Cleared boss room for 'b1'."));
        assertFalse(entry("b1").hasBossRoom());
        assertFalse(Host.text("/dungeon boss list").contains("b1"));
        // Removing again is not an error; it only reports that no room is set.
        assertTrue(Host.text("/dungeon boss remove b1").contains("No boss room set for 'b1'."));
    }

    @Test
    void roomMustLieInsideTheCapturedBoxAndDimension() {
        Dungeons.capture("b2", 200, 200);
        // The whole box is accepted, because both corners count: 200..206 by 64..68 by 200..206
        // gives offsets 0..6, 4, 6.
        assertTrue(Host.text("/dungeon boss b2 200 64 200 206 68 206").contains("(offsets 0, 0, 0..6, 4, 6, 7x5x7)"));
        // Each selection moves exactly one face one block outside the box: max x 207, max y 69,
        // min x 199, min y 63, max z 207.
        for (String sel : new String[] {"200 64 200 207 68 206", "200 64 200 206 69 206", "199 64 200 206 68 206",
                "200 63 200 206 68 206", "200 64 200 206 68 207"}) {
            String out = Host.text("/dungeon boss b2 " + sel);
            assertTrue(out.contains("Selection lies outside the captured dungeon bbox. "
                    + "Dungeon origin=(200,64,200) size=7x5x7."), sel + ": " + out);
        }
        // The refused selections leave the full-box room in place.
        assertEquals(new BlockPos(6, 4, 6), entry("b2").bossOffsetMax());

        // Moves the player to the nether to make the selection there, then back to the overworld,
        // so later commands on the shared host run there.
        String out = Host.text("/tp 200 64 200 minecraft:the_nether", "/dungeon boss b2 200 64 200 201 65 201",
                "/tp 0 64 0 minecraft:overworld");
        assertTrue(out.contains("Selection is in 'minecraft:the_nether' but dungeon was captured in "
                + "'minecraft:overworld'. Make the selection in the same dimension."), out);
        assertTrue(Host.text("/dungeon boss nope 200 64 200 201 65 201")
                .contains("No dungeon named 'nope' — capture the dungeon first with /dungeon set nope."));
    }
}
