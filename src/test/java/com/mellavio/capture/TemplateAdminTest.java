/*
 * Captures on the shared host, then splits the index entry from the template file by hand through
 * DungeonStore paths to see what info, set and remove report. The two flags in the remove message
 * show which of the two parts existed and was removed.
 */
package com.mellavio.capture;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;
import com.mellavio.template.DungeonStore;

import java.nio.file.Files;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/** /dungeon list, info and remove, with the orphan cases remove reports through its two flags. */
class TemplateAdminTest {
    private static final MinecraftServer SERVER = Host.get().server;

    @Test
    void listInfoRemove() {
        Dungeons.capture("t1", 100, 100);
        assertTrue(Host.text("/dungeon list").contains("\n  - t1"));
        assertTrue(Host.text("/dungeon info t1")
                .contains("'t1' size=7x5x7 originDim=minecraft:overworld origin=(100,64,100)"));
        // A normal capture has both parts, so both flags are true.
        assertTrue(Host.text("/dungeon remove t1").contains("Removed dungeon 't1' (index=true, file=true)."));
        assertFalse(DungeonStore.exists(SERVER, "t1"));
        assertFalse(Host.text("/dungeon list").contains("t1"));
        assertTrue(Host.text("/dungeon info t1").contains("No such dungeon: t1"));
        assertTrue(Host.text("/dungeon remove t1").contains("No such dungeon: t1"));
    }

    @Test
    void orphanIndexEntryOrFileIsReportedAndRemoved() throws Exception {
        Dungeons.capture("t2", 200, 200);
        // Copying t2's file to t3 and deleting the original leaves t2 with an index entry but no
        // file, and t3 with a file but no entry.
        Files.copy(DungeonStore.templateFile(SERVER, "t2"), DungeonStore.templateFile(SERVER, "t3"));
        Files.delete(DungeonStore.templateFile(SERVER, "t2"));
        assertTrue(Host.text("/dungeon info t2").contains("Index entry exists but template file is missing."));
        assertTrue(Host.text("/dungeon remove t2").contains("Removed dungeon 't2' (index=true, file=false)."));

        // The leftover file alone blocks a new capture under t3, even though info finds no such
        // dungeon.
        assertTrue(Host.text("/dungeon set t3 0 64 0 1 65 1").contains("Dungeon 't3' already exists."));
        assertTrue(Host.text("/dungeon info t3").contains("No such dungeon: t3"));
        // Remove still deletes the orphan file.
        assertTrue(Host.text("/dungeon remove t3").contains("Removed dungeon 't3' (index=false, file=true)."));
        assertFalse(DungeonStore.exists(SERVER, "t3"));
    }
}
