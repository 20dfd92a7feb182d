// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.MenuConstructor (no game jar is served here).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface MenuConstructor {
    /** createMenu */
    @Nullable AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player);
}
