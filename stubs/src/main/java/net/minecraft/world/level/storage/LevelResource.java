// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.LevelResource (no game jar is served here).
package net.minecraft.world.level.storage;

public class LevelResource {
    /** ROOT: the world save folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");
    private final String id;

    private LevelResource(String id) { this.id = id; }

    public String getId() { return id; }
}
