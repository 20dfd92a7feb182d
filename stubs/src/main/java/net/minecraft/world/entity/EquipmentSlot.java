// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EquipmentSlot (no game jar is served here).
package net.minecraft.world.entity;

/** Hands first, then armour feet..head (the order of vanilla's HandItems/ArmorItems lists). */
public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
