/*
 * Edits the common config on disk and reloads it, then proves the added spawn-pad block is in
 * force by capturing a box that holds one pad of each kind. The suggestion test reads /suggest
 * output, shown in alphabetical order, which depends on the data (only dungeons with a boss room
 * for boss remove) and on the source.
 */
package com.mellavio.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** /dungeon reload after a hand edit of the config, and the suggestions of /dungeon. */
class ReloadAndSuggestTest {
    @Test
    void reloadPicksUpAHandEditedMarkerList() throws Exception {
        assertTrue(Host.text("/dungeon reload").contains("Reloaded marker palette: entrance=1, exit=1, spawnPad=1, tiers=6, chests=5."));
        Path toml = Host.gameDir().resolve("config/mellavio-common.toml");
        // Adds gray concrete as a second spawn-pad block by text replacement, the same edit
        // Host.editConfig would make.
        Files.writeString(toml, Files.readString(toml).replace("spawnPadBlocks = [\"minecraft:black_concrete\"]",
                "spawnPadBlocks = [\"minecraft:black_concrete\", \"minecraft:gray_concrete\"]"));
        // Ticks once before reloading, as Host.editConfig does after its edit.
        String out = Host.text("/tick 1", "/dungeon reload");
        assertTrue(out.contains("Reloaded marker palette: entrance=1, exit=1, spawnPad=2,"), out);
        String box = Dungeons.build(500, 500);
        // Gray concrete at (503,65,501) now counts as a pad beside the black one at (501,65,501),
        // so the capture is refused.
        Host.run("/setblock 503 65 501 minecraft:gray_concrete");
        assertTrue(Host.text("/dungeon set gray " + box).contains("has 2 spawn-pad markers"));
    }

    @Test
    void suggestsNamesRoomsDifficultiesAndTopics() {
        Dungeons.capture("g1", 100, 100);
        Dungeons.capture("g2", 200, 200);
        Host.run("/dungeon boss g2 201 65 201 202 66 202");
        assertEquals("[to Dev] g1, g2", Host.text("/suggest /dungeon info "));
        assertEquals("[to Dev] g2", Host.text("/suggest /dungeon boss remove "));
        assertEquals("[to Dev] easy, hard, normal", Host.text("/suggest /dungeon activate g1 "));
        assertTrue(Host.text("/suggest /dungeon help ").contains("importloottable, info, list, manage,"));
        assertTrue(Host.text("/suggest /dungeon ").contains("remove, rotate, set, status"));
        Host.run("/login Ned");
        // Ned, logged in with plain /login, is offered only help and status.
        assertEquals("[to Ned] help, status", Host.text("as Ned /suggest /dungeon "));
    }
}
