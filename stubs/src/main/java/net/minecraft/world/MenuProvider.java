// Stand-in for Minecraft 1.20.1's net.minecraft.world.MenuProvider (no game jar is served here).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** A menu constructor with a title. */
public interface MenuProvider extends MenuConstructor {
    /** getDisplayName: the menu title. */
    Component m_5446_();
}
