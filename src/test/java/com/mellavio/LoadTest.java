/*
 * Starts a console host in a temporary directory and checks that loading the mod writes the common
 * TOML config with its hosting, host-dimension and boss-mob sections. It also checks that
 * MarkerPalette classifies blocks as spawn pad, entrance trigger and boss-tier dungeon block. The
 * test then edits the spawn-pad list in that file, runs one tick and checks the palette again
 * before stopping the host.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.core.MarkerPalette;
import com.mellavio.core.Tier;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ConsoleHost;

/** The host loads the mod, writes its config with the defaults and resolves the palette. */
class LoadTest {
    @Test
    void hostLoadsModWritesConfigAndResolvesPalette(@TempDir Path dir) throws Exception {
        ConsoleHost host = ConsoleHost.start(dir);
        String toml = Files.readString(dir.resolve("config/mellavio-common.toml"));
        assertTrue(toml.contains("[hosting]"), toml);
        assertTrue(toml.contains("hostDimension = \"javd:void\""), toml);
        assertTrue(toml.contains("[mobs.boss]"), toml);

        assertTrue(MarkerPalette.isSpawnPad(Blocks.f_50505_.m_49966_()));
        assertTrue(MarkerPalette.isEntranceTrigger(Blocks.f_50108_.m_49966_()));
        assertEquals(Tier.BOSS, MarkerPalette.forDungeonBlock(Blocks.f_50109_.m_49966_()).tier);

        // A malformed id in a marker list is skipped; the rest of the list still resolves.
        Path file = dir.resolve("config/mellavio-common.toml");
        // The replacement only takes effect if the written default list is exactly that single
        // entry. The new list holds one malformed id and two valid ones, so after the tick the
        // summary must count two spawn pads.
        Files.writeString(file, toml.replace("spawnPadBlocks = [\"minecraft:black_concrete\"]",
                "spawnPadBlocks = [\"Not A:valid id\", \"minecraft:black_concrete\", \"minecraft:cyan_concrete\"]"));
        host.tick();
        assertTrue(MarkerPalette.isSpawnPad(Blocks.f_50505_.m_49966_()));
        assertTrue(MarkerPalette.summary().contains("spawnPad=2"), MarkerPalette.summary());
        host.stop();
    }
}
