package com.mellavio.support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import standin.ConsoleHost;
import standin.HostOutput;

/** Test helper: one console host per test JVM, started on a temporary game directory; runs lines and returns what they printed. */
public final class Host {
    private static ConsoleHost host;

    private Host() {}

    public static synchronized ConsoleHost get() {
        if (host == null) {
            try {
                host = ConsoleHost.start(Files.createTempDirectory("mellavio-test"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return host;
    }

    /** Runs each command line in turn and returns every line printed meanwhile. */
    public static List<String> run(String... lines) {
        ConsoleHost h = get();
        int from = HostOutput.size();
        for (String line : lines) h.run(line);
        return HostOutput.since(from);
    }

    public static Path gameDir() {
        return get().gameDir;
    }

    /** The printed text joined by newlines, for assertions on messages. */
    public static String text(String... lines) {
        return String.join("\n", run(lines));
    }

    /** Replaces text in the config file, then ticks once so the host reloads it. */
    public static void editConfig(String from, String to) {
        Path f = gameDir().resolve("config/mellavio-common.toml");
        try {
            Files.writeString(f, Files.readString(f).replace(from, to));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        run("/tick 1");
    }

    /** Closes the open menu and empties the current player's inventory. */
    public static void closeMenuAndClearInventory() {
        run("/close");
        Inventory inv = get().currentPlayer().m_150109_();
        for (int i = 0; i < Inventory.SIZE; i++) inv.m_6836_(i, ItemStack.f_41583_);
    }
}
