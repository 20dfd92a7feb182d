// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.MenuType (no game jar is served here).
package net.minecraft.world.inventory;

/** A kind of menu screen. */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("minecraft:generic_9x3");
    /** GENERIC_9x6 */
    public static final MenuType<ChestMenu> f_39962_ = new MenuType<>("minecraft:generic_9x6");
    public static final MenuType<AnvilMenu> ANVIL = new MenuType<>("minecraft:anvil");

    private final String id;

    private MenuType(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
