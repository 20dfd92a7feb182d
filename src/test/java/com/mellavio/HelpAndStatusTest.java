/*
 * Checks what /dungeon status and /dungeon help print for operators, the console and a
 * non-operator: status on a new world, the full help, one topic, an unknown topic and the shorter
 * non-operator list.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.support.Host;

import org.junit.jupiter.api.Test;

/** /dungeon status and /dungeon help through the host's dispatcher. */
class HelpAndStatusTest {
    @Test
    void statusOnNewWorldSaysNothingActive() {
        assertTrue(Host.text("/dungeon status").contains("No dungeon active. Next rotation in <not scheduled>."));
    }

    @Test
    void helpShowsOverviewTopicsAndUnknownTopic() {
        String all = Host.text("/dungeon help");
        assertTrue(all.contains("activate <name> [easy|normal|hard]"), all);
        assertTrue(all.contains("importloottable <id>"), all);
        String topic = Host.text("/dungeon help activate");
        // A topic view shows only that topic and leaves out the other commands.
        assertTrue(topic.contains("activate") && !topic.contains("importloottable"), topic);
        assertTrue(Host.text("/dungeon help nope").contains("Unknown help topic 'nope'. Try /dungeon help."));
        // Console output carries the [console] prefix.
        assertTrue(Host.text("console /dungeon help").contains("[console]"));
    }

    @Test
    void nonOpSeesOnlyStatusAndHelp() {
        String help = Host.text("/login Pat", "as Pat /dungeon help");
        assertTrue(help.contains("[to Pat]") && help.contains("status"), help);
        // A non-operator's help leaves out operator commands such as activate.
        assertFalse(help.contains("activate"), help);
    }
}
