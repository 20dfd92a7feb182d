// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths (no Forge jar is served here).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of(".");
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** Stand-in: the host sets the game directory before loading mods. */
    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath().normalize(); }

    public Path get() { return gameDir.resolve(relative); }
}
