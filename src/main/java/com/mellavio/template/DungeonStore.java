/*
 * Maps a template name to a file under the server's data directory and runs the file operations on
 * it: writing a template's serialized tag, reading it back as a raw tag, checking existence,
 * deleting, and listing the saved names. Each per-name method builds its path through templatesDir
 * and templateFile, so the directory layout is defined in one place. isValidName is a separate
 * check; the other methods append the name to the path unchanged.
 */
package com.mellavio.template;

import com.mellavio.MellaVio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Disk-backed template store. Files live at {@code <world>/data/mellavio/templates/<name>.nbt}.
 * No catalog file — directory listing is the catalog.
 */
public final class DungeonStore {

    private static final String SUBDIR = "mellavio/templates";
    private static final String EXT = ".nbt";
    /**
     * Accepts 1 to 64 ASCII letters, digits, underscores or hyphens, so a matching name holds no
     * path separator or dot; "crypt_02" passes, while "../x" and "" fail.
     */
    private static final java.util.regex.Pattern VALID_NAME = java.util.regex.Pattern.compile("[A-Za-z0-9_\\-]{1,64}");

    private DungeonStore() {}

    /** Validate that {@code name} is a safe filesystem-friendly identifier. */
    public static boolean isValidName(String name) {
        // Null is rejected before the matcher is reached.
        return name != null && VALID_NAME.matcher(name).matches();
    }

    public static Path templatesDir(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("data").resolve(SUBDIR);
    }

    public static Path templateFile(MinecraftServer server, String name) {
        return templatesDir(server).resolve(name + EXT);
    }

    public static boolean exists(MinecraftServer server, String name) {
        return Files.exists(templateFile(server, name));
    }

    public static void save(MinecraftServer server, DungeonTemplate template) throws IOException {
        Path dir = templatesDir(server);
        Files.createDirectories(dir);
        // createDirectories must run first, or the write fails on a world where the directory does
        // not exist yet.
        Path file = dir.resolve(template.name() + EXT);
        NbtIo.m_128944_(template.save(), file.toFile());
        MellaVio.LOGGER.info("Saved dungeon template '{}' ({} bytes) to {}",
                template.name(), Files.size(file), file);
    }

    public static CompoundTag readRaw(MinecraftServer server, String name) throws IOException {
        Path file = templateFile(server, name);
        // A missing file yields null rather than an exception, so callers must check for it; read
        // errors on an existing file still surface as IOException.
        if (!Files.exists(file)) return null;
        return NbtIo.m_128937_(file.toFile());
    }

    public static boolean delete(MinecraftServer server, String name) throws IOException {
        // True only when a file was actually removed.
        return Files.deleteIfExists(templateFile(server, name));
    }

    public static List<String> list(MinecraftServer server) {
        Path dir = templatesDir(server);
        // With no directory, nothing has been saved, so an immutable empty list is returned.
        if (!Files.isDirectory(dir)) return List.of();
        List<String> out = new ArrayList<>();
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(p -> p.getFileName().toString().endsWith(EXT))
                  .forEach(p -> {
                      String fn = p.getFileName().toString();
                      // Removes the suffix, e.g. "crypt.nbt" becomes "crypt"; the filter above
                      // guarantees the suffix is present.
                      out.add(fn.substring(0, fn.length() - EXT.length()));
                  });
        } catch (IOException e) {
            // On failure the names gathered so far are still returned, sorted.
            MellaVio.LOGGER.warn("Failed to list dungeon templates", e);
        }
        // Natural String order puts uppercase first, e.g. "Zeta" before "alpha".
        out.sort(String::compareTo);
        return out;
    }
}
