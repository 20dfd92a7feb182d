/*
 * Saves a capture and a boss room on the shared host and stops it. It then starts a second JVM
 * running the console host on the same game directory, feeds it commands on standard input and
 * reads all of its output.
 */
package com.mellavio.capture;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Captured templates, the index and boss rooms survive /stop and a new host on the same game directory. */
class RestartTest {
    @Test
    void savedStateSurvivesRestart() throws Exception {
        Dungeons.capture("keep", 100, 100);
        // The room (101,65,101)..(103,66,103) minus origin (100,64,100) gives offsets
        // 1,1,1..3,2,3.
        Host.run("/dungeon boss keep 101 65 101 103 66 103", "/stop");

        // Uses the same Java binary and classpath; stderr is merged so one read collects
        // everything.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.ConsoleHost", Host.gameDir().toString())
                .redirectErrorStream(true).start();
        // Closing stdin after the three lines ends the child's input. Its /stop lets the process
        // end, so readAllBytes returns.
        try (OutputStream in = p.getOutputStream()) {
            in.write("/dungeon info keep\n/dungeon boss list\n/stop\n".getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out.contains("'keep' size=7x5x7 originDim=minecraft:overworld origin=(100,64,100)"), out);
        assertTrue(out.contains("  - keep offsets 1, 1, 1 .. 3, 2, 3"), out);
    }
}
