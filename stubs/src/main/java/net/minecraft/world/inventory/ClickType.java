// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ClickType (no game jar is served here).
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
