/*
 * Marks WorldEdit absent through a system property before any command runs. The selection forms
 * then answer with a usage hint, while the helper's coordinate capture still succeeds.
 */
package com.mellavio.capture;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;

import org.junit.jupiter.api.Test;

/** /dungeon set and /dungeon boss without WorldEdit: the selection forms refuse, the coordinate forms still work. */
class WorldEditAbsentTest {
    static {
        // Set in the static initializer, so it is in place before the test's first command.
        System.setProperty("standin.absent", "worldedit");
    }

    @Test
    void selectionFormsNeedWorldEdit() {
        assertTrue(Host.text("/dungeon set a")
                .contains("WorldEdit is not loaded — pass coordinates: /dungeon set <name> <pos1> <pos2>"));
        assertTrue(Dungeons.capture("a", 100, 100).contains("Captured dungeon 'a' (7x5x7)"));
        assertTrue(Host.text("/dungeon boss a")
                .contains("WorldEdit is not loaded — pass coordinates: /dungeon boss <name> <pos1> <pos2>"));
    }
}
