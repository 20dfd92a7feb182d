package com.mellavio.client;

import com.mellavio.MellaVio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Client-side persistence of named ItemStacks, stored in
 * {@code config/mellavio/saved_items.dat} as a Minecraft compound tag.
 */
public final class ClientItemStore {
    private static final String SUBDIR = "mellavio";
    private static final String FILE_NAME = "saved_items.dat";

    private ClientItemStore() {}

    /**
     * Resolves config/mellavio/saved_items.dat and creates the directory if it is absent. A
     * failure to create it is ignored here and then shows up as a logged read or write failure.
     */
    private static Path file() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve(SUBDIR);
        try { Files.createDirectories(dir); } catch (IOException ignored) {}
        return dir.resolve(FILE_NAME);
    }

    /**
     * A missing file yields an empty tag and an unreadable one null, so callers see no saved items
     * rather than an exception, and save never overwrites a file it could not read.
     */
    @Nullable
    private static CompoundTag readRoot() {
        Path f = file();
        if (!Files.exists(f)) return new CompoundTag();
        try {
            return NbtIo.m_128937_(f.toFile());
        } catch (IOException e) {
            MellaVio.LOGGER.warn("Failed to read saved-items file {}: {}", f, e.toString());
            return null;
        }
    }

    private static void writeRoot(CompoundTag root) {
        Path f = file();
        try {
            NbtIo.m_128944_(root, f.toFile());
        } catch (IOException e) {
            MellaVio.LOGGER.warn("Failed to write saved-items file {}: {}", f, e.toString());
        }
    }

    /**
     * Reads, modifies and rewrites the whole file. Saving under an existing nickname replaces that
     * entry. A null stack, or a file that exists but can't be read, returns before the file is
     * touched.
     */
    public static void save(String nickname, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        CompoundTag root = readRoot();
        if (root == null) return;
        root.m_128365_(nickname, stack.m_41739_(new CompoundTag()));
        writeRoot(root);
        MellaVio.LOGGER.info("Saved item '{}' to {}", nickname, file());
    }

    /**
     * Returns null when there is no compound entry under the nickname, including when the file is
     * missing or unreadable.
     */
    @Nullable
    public static ItemStack load(String nickname) {
        CompoundTag root = readRoot();
        // 10 is the compound tag type id
        if (root == null || !root.m_128425_(nickname, 10)) return null;
        return ItemStack.m_41712_(root.m_128469_(nickname));
    }

    /**
     * Returns a fresh list of every top-level key. The list is empty when the file is absent or
     * unreadable.
     */
    public static List<String> listKeys() {
        CompoundTag root = readRoot();
        return root == null ? new ArrayList<>() : new ArrayList<>(root.m_128431_());
    }
}
