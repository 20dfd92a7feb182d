/*
 * With the standin.absent property naming javd, activating a captured dungeon is refused with a
 * missing-host-dimension message, and rotation is skipped.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;

import org.junit.jupiter.api.Test;

/** Activation's refusal when the host dimension is absent (-Dstandin.absent=javd). */
class NoHostDimTest {
    @Test
    void activationAndRotationRefused() {
        System.setProperty("standin.absent", "javd");
        Dungeons.capture("d1", 100, 100);
        assertTrue(Host.text("/dungeon activate d1").contains("Host dimension is not loaded — JAVD missing?"));
        assertTrue(Host.text("/dungeon rotate").contains("Rotation skipped"));
    }
}
